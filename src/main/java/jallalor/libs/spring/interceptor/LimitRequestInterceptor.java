/*
 * Request limiter that hands the decision to a configured InvokeLimit and blocks the handler
 * whenever that bean reports the limit is exceeded.
 */
package jallalor.libs.spring.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/***
 * 限制请求次数
 * 
 * 
 */
public class LimitRequestInterceptor extends HandlerInterceptorAdapter {

    private static final Logger logger = Logger.getLogger(LimitRequestInterceptor.class);
    private InvokeLimit         invokeBean;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // invokeBean must be set before requests arrive. Returning false stops the handler, and
        // nothing here writes a response.
        return !invokeBean.isExceed(request, response);
    }

    public InvokeLimit getInvokeBean() {
        return invokeBean;
    }

    public void setInvokeBean(InvokeLimit invokeBean) {
        this.invokeBean = invokeBean;
    }

}
