/*
 * Uses the list inherited from IpForbiddenInterceptor as an allow list: setAllowIpList stores it
 * through setBanIpList, and preHandle blocks a client IP that fails validateIp by throwing
 * AccessException instead of returning false.
 */
package jallalor.libs.spring.interceptor;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.expression.AccessException;

import jallalor.libs.util.NetworkUtil;

/**
 * IP白名单：与IpForbiddenInterceptor相反，名单外的IP被拒绝
 */
public class IpSecurityInterceptor extends IpForbiddenInterceptor {

    public void setAllowIpList(List<String> allowIpList) {
        setBanIpList(allowIpList);
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // When the inherited filter switch is off, every request passes unchecked.
        if (!isIpFilter()) {
            return true;
        }
        String ip = NetworkUtil.getClientIP(request, false);
        if (!validateIp(ip)) {
            // defaultString keeps the message readable when no client IP was found.
            throw new AccessException("security check failed by IPSecurityInterceptor with ip: " + StringUtils.defaultString(ip));
        }
        return true;
    }
}
