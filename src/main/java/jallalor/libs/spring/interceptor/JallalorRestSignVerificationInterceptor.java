/*
 * Deprecated signature check for REST calls. It reads app-key, timestamp and app-sign, looks up
 * the app, and has JallalorSignUtil verify the sign against the upper-cased HTTP method, the
 * request URI, an empty string and the app's secret. On success the app key and application are
 * stored as request attributes for later handlers.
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

@Deprecated
public class JallalorRestSignVerificationInterceptor extends HandlerInterceptorAdapter {

    private boolean verifyFlag = true;

    @Resource
    private IAppService appService;

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object o) throws ServletException, IOException {
        request.setCharacterEncoding(Charsets.UTF_8.name());
        response.setCharacterEncoding(Charsets.UTF_8.name());

        // Each value prefers the query or form parameter and falls back to the header of the same
        // name only when the parameter is blank.
        String appKey = request.getParameter("app-key");
        if (StringUtils.isBlank(appKey)) {
            appKey = request.getHeader("app-key");
        }
        String timestamp = request.getParameter("timestamp");
        if (StringUtils.isBlank(timestamp)) {
            timestamp = request.getHeader("timestamp");
        }

        String appSign = request.getParameter("app-sign");
        if (StringUtils.isBlank(appSign)) {
            appSign = request.getHeader("app-sign");
        }

        // An unknown app key is rejected whatever verifyFlag says, because the app's secret feeds
        // the sign check.
        App app = this.appService.getAppByAppKey(appKey);
        if (app == null) {
            ApiResUtil.sendError(request, response, ActionStatus.PARAMAS_ERROR, "Invalid app key");
            return false;
        } else {
            ImmutablePair<Boolean, String> verifyRet = JallalorSignUtil.checkRestfulSign(request.getMethod().toUpperCase(), request.getRequestURI(),
                            "", timestamp, app.getAppSecret(), appSign);
            if (verifyFlag && !verifyRet.getLeft()) {
                ActionStatus status = ActionStatus.FORBIDDEN;
                // A failure message starting with expire-timestamp maps to EXPIRE_TIMESTAMP, so a
                // stale request gets a different status from a bad signature; the message itself
                // is sent back to the client.
                if (verifyRet.getRight().startsWith("expire-timestamp")) {
                    status = ActionStatus.EXPIRE_TIMESTAMP;
                }
                ApiResUtil.sendError(request, response, status, verifyRet.getRight());
                return false;
            }
            // The app key is stored as an Integer, so it must be numeric text or the Integer
            // constructor throws NumberFormatException.
            request.setAttribute("app-key", new Integer(appKey));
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
}
