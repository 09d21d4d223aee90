/*
 * Deprecated token check that reads app-key and auth-token from request parameters, falling back
 * to headers when a parameter is blank, and asks the OAuth service whether the token is logged in.
 * A missing token is always rejected; a failed login is rejected only while verifyFlag is true.
 */
package jallalor.libs.spring.interceptor;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import jallalor.esb.core.service.IOAuthService;
import jallalor.libs.http.ApiResUtil;
import jallalor.libs.web.meta.ActionStatus;

@Deprecated
public class JallalorAuthVerificationInterceptor extends HandlerInterceptorAdapter {

    private boolean verifyFlag = true;

    @Resource
    private IOAuthService oauthService;

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object o) throws Exception {
        String appKey = request.getParameter("app-key");
        if (StringUtils.isBlank(appKey)) {
            appKey = request.getHeader("app-key");
        }
        String authToken = request.getParameter("auth-token");
        if (StringUtils.isBlank(authToken)) {
            authToken = request.getHeader("auth-token");
        }

        // With verifyFlag false the service is still called, but its answer is ignored and the
        // request passes.
        if (StringUtils.isNotBlank(authToken)) {
            boolean isLogin = this.oauthService.validateLogin(appKey, authToken);
            if (verifyFlag && !isLogin) {
                ApiResUtil.sendError(request, response, ActionStatus.NOT_LOGIN, "OAuth Error");
                return false;
            } else {
                // Makes the resolved app key available to later handlers as a request attribute.
                request.setAttribute("app-key", appKey);
                return true;
            }
        } else {
            // Returning false stops Spring from calling the handler; the error reply comes from
            // ApiResUtil.sendError.
            ApiResUtil.sendError(request, response, ActionStatus.PARAMAS_ERROR, "Invalid authToken");
            return false;
        }
    }

    public IOAuthService getOauthService() {
        return oauthService;
    }

    public void setOauthService(IOAuthService oauthService) {
        this.oauthService = oauthService;
    }

    public boolean isVerifyFlag() {
        return verifyFlag;
    }

    public void setVerifyFlag(boolean verifyFlag) {
        this.verifyFlag = verifyFlag;
    }
}
