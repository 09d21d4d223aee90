/*
 * Weixin client that keeps AbstractOauth2's fields and lazy HTTP client but replaces its token and
 * profile logic. getAccessInfo builds its own parameter names and posts them directly, bypassing
 * getAccessResult, and reads openid as the uid. getUserInfo fetches the sns profile for a token
 * and openid. The authorize URL is disabled, and the state passed to the superclass is never sent.
 */
package jallalor.libs.opensdk.oauth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import jallalor.libs.annotation.Nullable;
import jallalor.libs.http.HttpClientUtil;
import jallalor.libs.http.hystrix.HttpGetCommand;
import jallalor.libs.http.hystrix.HttpPostCommand;
import jallalor.libs.opensdk.oauth.meta.OauthAccessInfo;
import jallalor.libs.opensdk.oauth.meta.OauthUserInfo;

/**
 * 微信oauth2协议信息获取类.
 */
public class WeixinOauth2 extends AbstractOauth2 {

    public static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";

    public WeixinOauth2(final String appKey, final String appSecret, final String authRedirectUri, final String authScope,
            @Nullable final HttpClientUtil httpClientUtil) {
        // authorizeUrl is passed empty; the base getAuthorizeUrl would build onto it, and this
        // class overrides that method to throw instead.
        super(appKey, appSecret, authRedirectUri, authScope, "1000", "", "https://api.weixin.qq.com/sns/oauth2/access_token", httpClientUtil);
    }

    /**
     * not support
     */
    @Override
    public String getAuthorizeUrl() {
        throw new UnsupportedOperationException();
    }

    /**
     * 通过用户授权码(code)从微信服务端获取用户access token信息.
     * @param code 用户授权码
     * @return 成功则返回access token信息, 失败则返回absent
     */
    @Override
    public Optional<OauthAccessInfo> getAccessInfo(String code) {
        List<NameValuePair> paramList = Lists.newArrayList();
        paramList.add(new BasicNameValuePair("appid", appKey));
        paramList.add(new BasicNameValuePair("secret", appSecret));
        paramList.add(new BasicNameValuePair("grant_type", "authorization_code"));
        paramList.add(new BasicNameValuePair("code", code));
        // Posted straight to the token URL; unlike the base getAccessInfo, no state or
        // redirect_uri is sent.
        final String result = new HttpPostCommand(getHttpClientUtil(), acessTokenUrl, paramList).execute();

        OauthAccessInfo accessInfo = null;
        final JSONObject joResult = JSON.parseObject(result);
        // A reply without access_token, such as an error object, gives absent; openid becomes the
        // uid.
        if (joResult != null && joResult.containsKey("access_token")) {
            accessInfo = OauthAccessInfo.newBuilder()
                    .withAccessToken(joResult.getString("access_token"))
                    .withExpires(joResult.getInteger("expires_in"))
                    .withUid(joResult.getString("openid"))
                    .build();
        }

        return Optional.fromNullable(accessInfo);
    }

    /**
     * 根据access token获取用户信息
     * @param accessToken access token
     * @param openid open id
     * @return 返回oauth用户信息
     */
    @Override
    public Optional<OauthUserInfo> getUserInfo(final String accessToken, final String openid) {
        // Token and openid are concatenated into the query without URL encoding.
        final String result = new HttpGetCommand(getHttpClientUtil(),
                USER_INFO_URL + "?access_token=" + accessToken + "&openid=" + openid).execute();

        OauthUserInfo userInfo = null;
        final JSONObject joResult = JSON.parseObject(result);
        if (joResult != null && joResult.containsKey("nickname")) {
            userInfo = OauthUserInfo.newBuilder().withUid(openid).build();
            userInfo.setUserName(joResult.getString("nickname"));
            // The builder's uid is always overwritten: a non-blank unionid wins, else the reply's
            // openid. For example, unionid "" and openid o1 give o1. With both missing, uid is
            // null.
            String uid = joResult.getString("unionid");
            if (StringUtils.isBlank(uid))  {
                uid = joResult.getString("openid");
            }
            userInfo.setUid(uid);
            userInfo.setAvatar(joResult.getString("headimgurl"));
            final Integer sex = joResult.getInteger("sex");
            // sex is copied only when present; otherwise the builder's value stays.
            if (sex != null) {
                userInfo.setSex(sex);
            }
        }

        return Optional.fromNullable(userInfo);
    }
}
