/*
 * Guard for internal calls that requires an inner_call_secret request parameter equal to a fixed
 * string. A blank secret is always rejected, and a wrong one only while verifyFlag is true.
 */
package jallalor.libs.spring.interceptor;

import com.google.common.base.Charsets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import jallalor.libs.http.ApiResUtil;
import jallalor.libs.web.meta.ActionStatus;

public class JallalorInnerApiInterceptorV2 extends HandlerInterceptorAdapter {

    private boolean verifyFlag = true;

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object o) throws ServletException,
            IOException {
        // Both encodings are set first, so the parameter is decoded as UTF-8 and error replies are
        // written as UTF-8.
        request.setCharacterEncoding(Charsets.UTF_8.name());
        response.setCharacterEncoding(Charsets.UTF_8.name());
        String secret = request.getParameter("inner_call_secret");
        if (StringUtils.isBlank(secret)) {
            ApiResUtil.sendError(request, response, ActionStatus.PARAMAS_ERROR, "inner_call_secret can not be empty");
            return false;
        }
        // With verifyFlag false any non-blank secret passes, but a blank one is still rejected
        // above.
        if (verifyFlag && !secret.equals("INNER_CALL_SECRET_PLACEHOLDER")) {
            ApiResUtil.sendError(request, response, ActionStatus.PARAMAS_ERROR, "error inner_call_secret");
            return false;
        }
        return true;
    }

    public boolean isVerifyFlag() {
        return verifyFlag;
    }

    public void setVerifyFlag(boolean verifyFlag) {
        this.verifyFlag = verifyFlag;
    }

}
