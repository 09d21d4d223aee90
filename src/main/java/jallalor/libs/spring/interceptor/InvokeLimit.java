/*
 * Pluggable call-limit check; LimitRequestInterceptor rejects a request whenever isExceed returns
 * true.
 */
package jallalor.libs.spring.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface InvokeLimit {
    /**
     * 判断是否超过调用最大次数
     * 
     * @return 超过true，否则false
     */
    boolean isExceed(HttpServletRequest request, HttpServletResponse response);
}
