/*
 * Spring MVC interceptor that authenticates each request from its auth_token parameter through the
 * injected IAuthService. On success it copies the AuthUser and its four fields into request
 * attributes for later handlers. verifyFlag decides whether a missing or unresolvable token stops
 * the request with an error response or lets it through without user attributes.
 */
package jallalor.libs.auth.spring.interceptor;

import com.google.common.base.Optional;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import jallalor.libs.auth.meta.AuthUser;
import jallalor.libs.auth.service.IAuthService;
import jallalor.libs.http.ApiResUtil;
import jallalor.libs.web.meta.ActionStatus;

public class JallalorAuthVerificationInterceptor extends HandlerInterceptorAdapter {

    /**
     * When false, requests pass even without a valid token, just without user attributes.
     */
    private boolean verifyFlag = true;

    @Resource
    private IAuthService authService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object o) throws Exception {
        // A uid already on the request means authentication happened earlier in the chain, so the
        // token is not parsed again.
        if (request.getAttribute("uid") != null) {
            return true;
        }
        String authToken = request.getParameter("auth_token");
        if (StringUtils.isNotBlank(authToken)) {
            // An AccessException from the rate limit is not caught here and propagates out of
            // preHandle.
            Optional<AuthUser> result = authService.parseAuthToken(authToken);
            if (verifyFlag && !result.isPresent()) {
                ApiResUtil.sendError(request, response, ActionStatus.NOT_LOGIN, "登陆失效，请重新登陆");
                return false;
            }

            if (result.isPresent()) {
                AuthUser authUser = result.get();
                request.setAttribute("auth_user", authUser);
                request.setAttribute("uid", authUser.getUid());
                request.setAttribute("device", authUser.getDevice());
                request.setAttribute("up", authUser.getUp());
                request.setAttribute("uname", authUser.getUname());
            }
            return true;
        } else {
            // A missing token is rejected with PARAMAS_ERROR only in verify mode.
            if (verifyFlag) {
                ApiResUtil.sendError(request, response, ActionStatus.PARAMAS_ERROR, "auth_token can not be empty");
                return false;
            } else {
                return true;
            }
        }
    }

    public IAuthService getAuthService() {
        return authService;
    }

    public void setAuthService(IAuthService authService) {
        this.authService = authService;
    }

    public boolean isVerifyFlag() {
        return verifyFlag;
    }

    public void setVerifyFlag(boolean verifyFlag) {
        this.verifyFlag = verifyFlag;
    }
}
