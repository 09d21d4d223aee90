/*
 * Signature check for REST calls that reads app_key, app_ts or timestamp, and app_sign from
 * request parameters only. It looks up the app and verifies the sign with JallalorSignUtil. A
 * configured trickAppKey skips both the lookup and the verification. On success app_key and
 * application become request attributes.
 */
package jallalor.libs.spring.interceptor;

import com.google.common.base.Charsets;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import jallalor.eservice.api.service.IAppService;
import jallalor.eservice.meta.App;
import jallalor.libs.auth.JallalorSignUtil;
import jallalor.libs.http.ApiResUtil;
import jallalor.libs.web.meta.ActionStatus;

public class JallalorRestSignVerificationInterceptorV2 extends HandlerInterceptorAdapter {

    private boolean verifyFlag = true;
    /**
     * Forwarded to checkRestfulSign as its last argument; false by default.
     */
    private boolean verifyTimestampFlag = false;
    private String trickAppKey;

    @Resource
    private IAppService appService;

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object o) throws ServletException, IOException {
        request.setCharacterEncoding(Charsets.UTF_8.name());
        response.setCharacterEncoding(Charsets.UTF_8.name());

        String appKey = request.getParameter("app_key");
        // Matching ignores case, but the attribute stores the configured key, so later handlers
        // see trickAppKey as a String and the application 'trickApp'.
        if (StringUtils.isNotBlank(trickAppKey) && trickAppKey.equalsIgnoreCase(appKey)) {
            request.setAttribute("app_key", trickAppKey);
            request.setAttribute("application", "trickApp");
            return true;
        }
        
        App app = null;
        // A blank key skips the service call and ends in the same Invalid app key reply as an
        // unknown key.
        if (StringUtils.isNotBlank(appKey)) {
            app = this.appService.getAppByAppKey(appKey);
        }
        if (app == null) {
            ApiResUtil.sendError(request, response, ActionStatus.PARAMAS_ERROR, "Invalid app key");
            return false;
        } else {
            // app_ts takes priority; timestamp is read only when app_ts is blank.
            String timestamp = request.getParameter("app_ts");
            if (StringUtils.isBlank(timestamp)) {
                timestamp = request.getParameter("timestamp");
            }
            String appSign = request.getParameter("app_sign");
            ImmutablePair<Boolean, String> verifyRet = JallalorSignUtil.checkRestfulSign(request.getMethod().toUpperCase(), request.getRequestURI(), "", timestamp, app.getAppSecret(), appSign, verifyTimestampFlag);
            if (verifyFlag && !verifyRet.getLeft()) {
                ActionStatus status = ActionStatus.FORBIDDEN;
                if (verifyRet.getRight().startsWith("expire-timestamp")) {
                    status = ActionStatus.EXPIRE_TIMESTAMP;
                }
                // The client gets the fixed text invalid appSign for every failure; only the
                // status tells an expired timestamp from a bad sign.
                ApiResUtil.sendError(request, response, status, "invalid appSign");
                return false;
            }
            // Here app_key is stored as an Integer, so a non-numeric key that still found an app
            // would make the Integer constructor throw NumberFormatException.
            request.setAttribute("app_key", new Integer(appKey));
            request.setAttribute("application", app.getApplication());
            return true;
        }
    }

    public IAppService getAppService() {
        return appService;
    }

    public void setAppService(IAppService appService) {
        this.appService = appService;
    }

    public boolean isVerifyFlag() {
        return verifyFlag;
    }

    public void setVerifyFlag(boolean verifyFlag) {
        this.verifyFlag = verifyFlag;
    }

    public boolean isVerifyTimestampFlag() {
        return verifyTimestampFlag;
    }

    public void setVerifyTimestampFlag(boolean verifyTimestampFlag) {
        this.verifyTimestampFlag = verifyTimestampFlag;
    }

    public void setTrickAppKey(String trickAppKey) {
        this.trickAppKey = trickAppKey;
    }
}
