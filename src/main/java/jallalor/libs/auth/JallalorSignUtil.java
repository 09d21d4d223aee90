/*
 * Validates a signed request and returns a pair of (accepted, reason): when asked, it first
 * rejects a stale timestamp, then recomputes the MD5 over the concatenated parts and compares it
 * with the supplied sign.
 */
package jallalor.libs.auth;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

import jallalor.libs.util.DataUtil;

/**
 * RESTful请求签名：appSign = md5(method + uri + body + timestamp + appSecret)，timestamp为毫秒
 */
public class JallalorSignUtil {

    /**
     * Allowed drift in either direction: a request stamped up to 10 minutes (600000 ms) before or
     * after the server clock passes.
     */
    public static final long TIMESTAMP_VALID_MILLIS = TimeUnit.MINUTES.toMillis(10);

    /**
     * Convenience form that always checks the timestamp.
     */
    public static ImmutablePair<Boolean, String> checkRestfulSign(String method, String uri, String body, String timestamp,
                    String appSecret, String appSign) {
        return checkRestfulSign(method, uri, body, timestamp, appSecret, appSign, true);
    }

    public static ImmutablePair<Boolean, String> checkRestfulSign(String method, String uri, String body, String timestamp,
                    String appSecret, String appSign, boolean verifyTimestamp) {
        if (verifyTimestamp) {
            // A missing or non-numeric timestamp parses as 0, which lies far outside the window,
            // so the request is rejected as expired.
            long ts = NumberUtils.toLong(timestamp, 0L);
            // For example, with now = 1000000 and ts = 399999, the difference is 600001, so the
            // check fails; with ts = 400000 it passes.
            if (Math.abs(System.currentTimeMillis() - ts) > TIMESTAMP_VALID_MILLIS) {
                return ImmutablePair.of(false, "expire-timestamp: " + timestamp);
            }
        }
        // Null parts count as empty strings, so the digest is still computed.
        String sign = DataUtil.getMD5Str(StringUtils.defaultString(method) + StringUtils.defaultString(uri)
                        + StringUtils.defaultString(body) + StringUtils.defaultString(timestamp) + StringUtils.defaultString(appSecret));
        // Compared without regard to case; a null appSign never matches.
        if (!sign.equalsIgnoreCase(appSign)) {
            return ImmutablePair.of(false, "invalid-sign");
        }
        return ImmutablePair.of(true, "");
    }
}
