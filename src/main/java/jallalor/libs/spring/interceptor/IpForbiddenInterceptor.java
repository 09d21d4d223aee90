/*
 * Blocks requests whose client IP falls inside a configured ban list. Each ban entry is parsed
 * into an IPRange of numeric begin and end addresses. setBanIpList, addIp and removeIp all rebuild
 * the whole range list from the string list, so the two lists stay in step. When filtering is on,
 * preHandle checks the client IP against every range and throws an AccessException on a match.
 */
package jallalor.libs.spring.interceptor;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.expression.AccessException;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import jallalor.libs.util.NetworkUtil;
import jallalor.libs.util.Networks;

public class IpForbiddenInterceptor extends HandlerInterceptorAdapter {
    /**
     * Inclusive numeric address range parsed from one entry: either a single address with optional
     * '*' wildcards, or two addresses joined by '-'.
     */
    public class IPRange {
        private long beginIp = 0;
        private long endIp   = 0;

        public IPRange(String ipRange) {
            // Any parse failure is swallowed and leaves both bounds at 0, which isValid rejects,
            // so a bad entry is dropped instead of failing configuration.
            try {
                if (StringUtils.isBlank(ipRange)) {
                    return;
                }
                ipRange = StringUtils.trim(ipRange);
                String[] ips = StringUtils.split(ipRange, "-");
                beginIp = Networks.ip2Num(StringUtils.replace(ips[0], "*", "0"));
                if (ips.length == 1) {
                    endIp = Networks.ip2Num(StringUtils.replace(ips[0], "*", "255"));
                } else {
                    endIp = Networks.ip2Num(StringUtils.replace(ips[1], "*", "255"));

                }
            } catch (Exception e) {
            }
        }

        public boolean isValid() {
            // Zero or negative bounds mean the entry was blank or could not be parsed.
            if (beginIp <= 0 || endIp <= 0) {
                return false;
            }
            return true;
        }

        public boolean isInRange(String ip) {
            boolean result = true;
            long intIp = Networks.ip2Num(ip);
            if (intIp > endIp || intIp < beginIp) {
                result = false;
            }
            return result;
        }
    }

    private static final Logger logger      = LoggerFactory.getLogger(IpForbiddenInterceptor.class);

    private boolean             ipFilter    = false;

    private List<String>        banIpList   = new ArrayList<String>();

    /**
     * Built from banIpList by setBanIpList and holds only the entries that parsed to a valid
     * range.
     */
    private List<IPRange>       rangeList;

    public void setBanIpList(List<String> banIpList) {
        // A fresh list is built on every call, so a null banIpList leaves an empty range list and
        // nothing is banned.
        this.rangeList = new ArrayList<IPRange>();
        this.banIpList = banIpList;
        if (this.banIpList != null) {
            for (String banIp : this.banIpList) {
                IPRange range = new IPRange(banIp);
                if (range.isValid()) {
                    this.rangeList.add(range);
                }
            }
        }
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (!ipFilter) {
            // 关闭状态
            logger.debug("Request from ip not filtered open ");
            return true;
        }
        String ip = NetworkUtil.getClientIP(request, false);
        // validateIp returns true when the IP lies in a banned range, so true here means reject.
        if (validateIp(ip)) {
            logger.error("security check failed by " + IpForbiddenInterceptor.class.getSimpleName() + " with ip: "
                            + StringUtils.defaultString(ip) + ";proxy ip:" + request.getHeader("X-Forwarded-For"));

            throw new AccessException(
                            "security check failed by IPSecurityInterceptor"
                                            + " with ip: " + StringUtils.defaultString(ip));
        }
        return true;
    }

    public boolean validateIp(String ip) {
        // A blank IP, or a range list that was never set, is never treated as banned.
        if (StringUtils.isNotBlank(ip) && rangeList != null) {
            for (IPRange range : rangeList) {
                if (range.isInRange(ip)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String addIp(String ip) {
        // Only text containing a dot is accepted. A duplicate, compared ignoring case, returns an
        // 'exists' message and leaves the list unchanged.
        if (StringUtils.isNotBlank(ip) && ip.indexOf(".") != -1) {

            for (String _ip : this.banIpList) {
                if (ip.equalsIgnoreCase(_ip)) {
                    return ip + " exists;";
                }
            }

            this.banIpList.add(ip);
            // Rebuilds rangeList so the new entry applies from the next request on; the reply
            // reports the new list size.
            this.setBanIpList(this.banIpList);

            return new ToStringBuilder(this.banIpList.size(), ToStringStyle.MULTI_LINE_STYLE).append("value", this.banIpList.size()).toString();
        }

        return "ip invalid";
    }

    public String removeIp(String ip) {
        if (StringUtils.isNotBlank(ip) && ip.indexOf(".") != -1) {
            // Removal needs an exact string match with a stored entry.
            this.banIpList.remove(ip);
            this.setBanIpList(this.banIpList);

            return new ToStringBuilder(this.banIpList.size(), ToStringStyle.MULTI_LINE_STYLE).append("value", this.banIpList.size()).toString();
        }

        return "ip invalid";
    }

    public boolean isIpFilter() {
        return ipFilter;
    }

    public void setIpFilter(boolean ipFilter) {
        this.ipFilter = ipFilter;
    }

    public List<String> getBanIpList() {
        return banIpList;
    }

}
