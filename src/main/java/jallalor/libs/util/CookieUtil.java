/*
 * Writes cookies scoped to the whole site and reads a cookie's value by exact, case-sensitive
 * name. A max age of 0 makes the browser delete the cookie, and a negative one keeps it only for
 * the browser session.
 */
package jallalor.libs.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class CookieUtil {

  /**
   * 写入路径为/的cookie，domain为空时不设置
   */
  public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value,
      int maxAgeSeconds, String domain) {
    Cookie cookie = new Cookie(name, value);
    cookie.setPath("/");
    cookie.setMaxAge(maxAgeSeconds);
    if (StringUtils.isNotBlank(domain)) {
      cookie.setDomain(domain);
    }
    response.addCookie(cookie);
  }

  public static String getCookieValue(HttpServletRequest request, String name, String defaultValue) {
    Cookie[] cookies = request.getCookies();
    // getCookies can return null when the request has no cookies, so the default is returned then.
    if (cookies != null) {
      for (Cookie cookie : cookies) {
        if (cookie.getName().equals(name)) {
          // The first cookie with a matching name wins if several share it.
          return cookie.getValue();
        }
      }
    }
    return defaultValue;
  }
}
