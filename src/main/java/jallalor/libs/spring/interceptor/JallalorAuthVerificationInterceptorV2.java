/*
 * Token check that reads auth_token and app_key only from request parameters. It calls the OAuth
 * service once to validate the login and parse the token's claims together. On success, selected
 * claims are copied into request attributes for later handlers. A missing token is always
 * rejected, and a failed login only while verifyFlag is true.
 */
package jallalor.libs.spring.interceptor;

import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import jallalor.esb.core.service.IOAuthService;
import jallalor.libs.http.ApiResUtil;
import jallalor.libs.web.meta.ActionStatus;

public class JallalorAuthVerificationInterceptorV2 extends HandlerInterceptorAdapter {

    private boolean verifyFlag = true;

    @Resource
    private IOAuthService oauthService;

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object o) throws Exception {
        String authToken = request.getParameter("auth_token");
        if (StringUtils.isNotBlank(authToken)) {
            String appKey = request.getParameter("app_key");
            ImmutablePair<Boolean, Map<String, Object>> rst = this.oauthService
                    .validateLoginAndParseToken(appKey, authToken);
            // Left holds the login result and right holds the claim map parsed from the token.
            boolean isLogin = rst.getLeft();
            if (verifyFlag && !isLogin) {
                ApiResUtil.sendError(request, response, ActionStatus.NOT_LOGIN, "登陆失效，请重新登陆");
                return false;
            } else {
                Map<String, Object> map = rst.getRight();
                if (map.containsKey("uid")) {
                    // NumberUtils.toLong yields 0 when the uid text is not a number, so a
                    // malformed uid becomes attribute value 0 and raises no error.
                    long uid = NumberUtils.toLong(map.get("uid").toString());
                    request.setAttribute("uid", uid);
                }
                // device and up are copied as stored, with no conversion; an absent key simply
                // leaves no attribute.
                if (map.containsKey("device")) {
                    request.setAttribute("device", map.get("device"));
                }
                if (map.containsKey("up")) {
                    request.setAttribute("up", map.get("up"));
                }
                return true;
            }
        } else {
            ApiResUtil.sendError(request, response, ActionStatus.PARAMAS_ERROR, "auth_token can not be empty");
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
