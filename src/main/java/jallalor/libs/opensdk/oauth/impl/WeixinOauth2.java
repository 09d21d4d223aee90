/*
 * WeChat login has no authorize link: it passes an empty authorize URL and getAuthorizeUrl throws,
 * so callers start from a code and getAccessInfo. Its token request uses appid and secret instead
 * of client_id and client_secret, adds neither state nor redirect_uri, and is sent by POST. The
 * openid in the token response supplies the uid, and getUserInfo takes an openid argument for the
 * profile call.
 */
package jallalor.libs.opensdk.oauth.impl;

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
 * 微信OAUTH 2 用户认证处理
 */
public class WeixinOauth2 extends AbstractOauth2 {

    public static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";

    public WeixinOauth2(String appKey, String appSecret, String authRedirectUri, String authScope,
            @Nullable HttpClientUtil httpClientUtil) {
        super(appKey, appSecret, authRedirectUri, authScope, "1000", "",
                "https://api.weixin.qq.com/sns/oauth2/access_token", httpClientUtil);
    }

    @Override
    public String getAuthorizeUrl() {
        // Always throws, so code that calls getAuthorizeUrl on any IOauth must not be handed this
        // class.
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<OauthAccessInfo> getAccessInfo(String code) {
        List<NameValuePair> paramList = Lists.newArrayList();
        paramList.add(new BasicNameValuePair("appid", appKey));
        paramList.add(new BasicNameValuePair("secret", appSecret));
        paramList.add(new BasicNameValuePair("grant_type", "authorization_code"));
        paramList.add(new BasicNameValuePair("code", code));

        // Posts directly instead of calling getAccessResult, so overriding that hook has no effect
        // on this class.
        String result = new HttpPostCommand(getHttpClientUtil(), acessTokenUrl, paramList).execute();
        OauthAccessInfo accessInfo = null;
        JSONObject joResult = JSON.parseObject(result);
        if (joResult != null && joResult.containsKey("access_token")) {
            accessInfo = OauthAccessInfo.newBuilder().withAccessToken(joResult.getString("access_token"))
                    .withExpires(joResult.getInteger("expires_in")).withUid(joResult.getString("openid")).build();
        }
        return Optional.fromNullable(accessInfo);
    }

    @Override
    public Optional<OauthUserInfo> getUserInfo(String accessToken, String openid) {
        String result = new HttpGetCommand(getHttpClientUtil(), USER_INFO_URL + "?access_token=" + accessToken
                + "&openid=" + openid).execute();
        OauthUserInfo userInfo = null;
        JSONObject joResult = JSON.parseObject(result);
        // nickname marks a profile; an error response without it yields absent.
        if (joResult != null && joResult.containsKey("nickname")) {
            // The openid set here is replaced just below: the final uid is the unionid when
            // non-blank, otherwise the response's openid, which may be null.
            userInfo = OauthUserInfo.newBuilder().withUid(openid).build();
            userInfo.setUserName(joResult.getString("nickname"));
            // 优先用UnionId
            String uid = joResult.getString("unionid");
            if (StringUtils.isBlank(uid)) {
                uid = joResult.getString("openid");
            }
            userInfo.setUid(uid);
            userInfo.setAvatar(joResult.getString("headimgurl"));
            // sex is copied as the number returned; when it is missing, sex is left unset.
            Integer sex = joResult.getInteger("sex");
            if (sex != null) {
                userInfo.setSex(sex);
            }
        }
        return Optional.fromNullable(userInfo);
    }
}
