/*
 * Weibo login: fixes the Weibo authorize and token endpoints and a constant state, sends the token
 * request by POST instead of the base GET, and reads the profile by uid with one GET.
 */
package jallalor.libs.opensdk.oauth.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Optional;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;

import jallalor.libs.annotation.Nullable;
import jallalor.libs.http.HttpClientUtil;
import jallalor.libs.http.hystrix.HttpGetCommand;
import jallalor.libs.http.hystrix.HttpPostCommand;
import jallalor.libs.opensdk.oauth.meta.OauthUserInfo;

public class WeiboOauth2 extends AbstractOauth2 {

    public static final String USER_INFO_URL = "https://api.weibo.com/2/users/show.json";

    public WeiboOauth2(String appKey, String appSecret, String authRedirectUri, String authScope,
            @Nullable HttpClientUtil httpClientUtil) {
        super(appKey, appSecret, authRedirectUri, authScope, "1000", "https://api.weibo.com/oauth2/authorize",
                "https://api.weibo.com/oauth2/access_token", httpClientUtil);
    }

    @Override
    protected String getAccessResult(List<NameValuePair> paramList) {
        // Sends the same parameter list the base class builds, as a POST to the token endpoint.
        return new HttpPostCommand(getHttpClientUtil(), acessTokenUrl, paramList).execute();
    }

    @Override
    public Optional<OauthUserInfo> getUserInfo(String accessToken, String openid) {
        String result = new HttpGetCommand(getHttpClientUtil(), USER_INFO_URL + "?access_token=" + accessToken
                + "&uid=" + openid).execute();
        OauthUserInfo userInfo = null;
        JSONObject joResult = JSON.parseObject(result);
        // idstr marks a real profile, and the uid comes from it; the openid argument is used only
        // as the uid query value.
        if (joResult != null && joResult.containsKey("idstr")) {
            userInfo = OauthUserInfo.newBuilder().withUid(joResult.getString("idstr")).build();
            userInfo.setUserName(joResult.getString("screen_name"));
            userInfo.setAvatar(joResult.getString("profile_image_url"));
            String gender = joResult.getString("gender");
            // m gives 1 and f gives 2; any other or missing gender leaves sex unset.
            if (StringUtils.equals(gender, "m")) {
                userInfo.setSex(1);
            } else if (StringUtils.equals(gender, "f")) {
                userInfo.setSex(2);
            }
        }
        return Optional.fromNullable(userInfo);
    }

}
