/*
 * QQ login: fixes the QQ authorize and token endpoints and a constant state, and reads the profile
 * with up to two GET calls, first resolving the openid from the token when none is given.
 */
package jallalor.libs.opensdk.oauth.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Optional;

import org.apache.commons.lang3.StringUtils;

import jallalor.libs.annotation.Nullable;
import jallalor.libs.http.HttpClientUtil;
import jallalor.libs.http.hystrix.HttpGetCommand;
import jallalor.libs.opensdk.oauth.meta.OauthUserInfo;

public class QqOauth2 extends AbstractOauth2 {

    private static final String ME_URL = "https://graph.qq.com/oauth2.0/me";
    public static final String USER_INFO_URL = "https://graph.qq.com/user/get_user_info";

    public QqOauth2(String appKey, String appSecret, String authRedirectUri, String authScope,
            @Nullable HttpClientUtil httpClientUtil) {
        super(appKey, appSecret, authRedirectUri, authScope, "1000", "https://graph.qq.com/oauth2.0/authorize",
                "https://graph.qq.com/oauth2.0/token", httpClientUtil);
    }

    @Override
    public Optional<OauthUserInfo> getUserInfo(String accessToken, @Nullable String openid) {
        if (StringUtils.isBlank(openid)) {
            // The me endpoint wraps its JSON in a callback; every occurrence of the three
            // fragments below is removed, so callback({"openid":"X"}); becomes {"openid":"X"}.
            String content = new HttpGetCommand(getHttpClientUtil(), ME_URL + "?access_token=" + accessToken)
                    .execute();
            content = StringUtils.replace(content, "callback(", "");
            content = StringUtils.replace(content, ")", "");
            content = StringUtils.replace(content, ";", "");
            JSONObject joResult = JSON.parseObject(content);
            if (joResult != null) {
                openid = joResult.getString("openid");
            }
        }
        // Covers both a blank argument and a lookup that found no openid, so no profile call is
        // made without one.
        if (StringUtils.isBlank(openid)) {
            return Optional.absent();
        }

        String result = new HttpGetCommand(getHttpClientUtil(), USER_INFO_URL + "?access_token=" + accessToken
                + "&openid=" + openid + "&oauth_consumer_key=" + appKey + "&format=json").execute();
        OauthUserInfo userInfo = null;
        JSONObject joResult = JSON.parseObject(result);
        // A ret of 0 marks success, and getIntValue also reads a missing ret as 0. The uid is the
        // openid, not a field of this response.
        if (joResult != null && joResult.getIntValue("ret") == 0) {
            userInfo = OauthUserInfo.newBuilder().withUid(openid).build();
            userInfo.setUserName(joResult.getString("nickname"));
            userInfo.setAvatar(joResult.getString("figureurl_qq_2"));
            String gender = joResult.getString("gender");
            // Only the exact value 男 maps to 1; any other or missing gender maps to 2.
            if (StringUtils.equals(gender, "男")) {
                userInfo.setSex(1);
            } else {
                userInfo.setSex(2);
            }
        }
        return Optional.fromNullable(userInfo);
    }
}
