/*
 * Contract for OAuth sign-in steps: an authorize URL, access info from a code, and user info from
 * an access token and openid.
 */
package jallalor.libs.oauth;

import com.google.common.base.Optional;

import jallalor.libs.oauth.meta.OauthAccessInfo;
import jallalor.libs.oauth.meta.OauthUserInfo;

public interface IOauth {
    String getAuthorizeUrl();
    
    Optional<OauthAccessInfo> getAccessInfo(String code);
    
    Optional<OauthUserInfo> getUserInfo(String accessToken, String openid);
}
