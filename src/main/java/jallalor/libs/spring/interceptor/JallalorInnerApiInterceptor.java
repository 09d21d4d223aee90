/*
 * Deprecated guard for internal calls that requires an inner-call-secret request parameter equal
 * to a fixed string. A blank secret is always rejected; a wrong one is rejected only while
 * verifyFlag is true.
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

@Deprecated
public class JallalorInnerApiInterceptor extends HandlerInterceptorAdapter {

    private boolean verifyFlag = true;

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object o) throws ServletException,
                    IOException {
        // UTF-8 is set before any parameter is read, because the servlet container applies the
        // request encoding when it first parses parameters.
        request.setCharacterEncoding(Charsets.UTF_8.name());
        response.setCharacterEncoding(Charsets.UTF_8.name());

        String secret = request.getParameter("inner-call-secret");

        if (StringUtils.isBlank(secret)) {
            ApiResUtil.sendError(request, response, ActionStatus.PARAMAS_ERROR, "invalid-inner_call_secret-1");
            return false;
        }
        // The two error messages end in -1 and -2, so a caller can tell a missing secret from a
        // wrong one.
        if (verifyFlag && !secret.equals("INNER_CALL_SECRET_PLACEHOLDER")) {
            ApiResUtil.sendError(request, response, ActionStatus.PARAMAS_ERROR, "invalid-inner_call_secret-2");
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
