/*
 * Picks a client IP for a servlet request, preferring the first X-Forwarded-For entry over the
 * socket's remote address.
 */
package jallalor.libs.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class NetworkUtil {

  /**
   * 客户端IP：有X-Forwarded-For时取其第一个地址，否则取远端地址
   *
   * @param onlyRemoteAddr 为true时只取远端地址
   */
  public static String getClientIP(HttpServletRequest request, boolean onlyRemoteAddr) {
    // StringUtils.split treats commas and spaces alike as separators and drops empty tokens, so
    // "a, b" gives ["a","b"]. A missing header gives null and falls through to getRemoteAddr.
    String[] forwardedFor = StringUtils.split(request.getHeader("X-Forwarded-For"), ", ");
    if (!onlyRemoteAddr && forwardedFor != null && forwardedFor.length > 0) {
      return forwardedFor[0];
    }
    return request.getRemoteAddr();
  }
}
