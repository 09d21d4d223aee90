package jallalor.libs.opensdk.oauth;

import com.google.common.base.Optional;

import jallalor.libs.opensdk.oauth.meta.OauthAccessInfo;
import jallalor.libs.opensdk.oauth.meta.OauthUserInfo;

public interface IOauth {

    /**
     * 获得用户点击授权入口URL.
     * @return URL of user authorize
     */
    String getAuthorizeUrl();

    /**
     * 通过用户授权码(code)从提供商服务端获取用户access token信息.
     * @param code 用户授权码
     * @return 成功则返回access token信息, 失败则返回absent
     */
    Optional<OauthAccessInfo> getAccessInfo(String code);

    /**
     * 根据access token获取用户信息
     * @param accessToken access token
     * @param openid open id
     * @return 返回oauth用户信息
     */
    Optional<OauthUserInfo> getUserInfo(String accessToken, String openid);
}
