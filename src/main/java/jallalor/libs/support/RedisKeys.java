/*
 * Builds keys such as format("user", 7, "name") giving user:7:name; with no parts the key ends in
 * a bare colon.
 */
package jallalor.libs.support;

import org.apache.commons.lang3.StringUtils;

/**
 * Redis的key：命名空间与各部分以冒号连接
 */
public class RedisKeys {

    public static final String SEPARATOR = ":";

    public static String format(String namespace, Object... parts) {
        return namespace + SEPARATOR + StringUtils.join(parts, SEPARATOR);
    }
}
