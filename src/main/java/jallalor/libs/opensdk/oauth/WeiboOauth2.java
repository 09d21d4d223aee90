/*
 * Adapts AbstractOauth2 to the Weibo API: the token request is posted instead of sent as the
 * default GET, and getUserInfo reads the profile from users/show.json. Token parsing and the
 * authorize URL come from the base class, with state fixed at 1000.
 */
package jallalor.libs.opensdk.oauth;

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

/**
 * 新浪微博oauth2协议信息获取类.
 */
public class WeiboOauth2 extends AbstractOauth2 {

    public static final String USER_INFO_URL = "https://api.weibo.com/2/users/show.json";

    public WeiboOauth2(final String appKey, final String appSecret, final String authRedirectUri, final String authScope,
            @Nullable final HttpClientUtil httpClientUtil) {
        super(appKey, appSecret, authRedirectUri, authScope, "1000",
                "https://api.weibo.com/oauth2/authorize", "https://api.weibo.com/oauth2/access_token", httpClientUtil);
    }

    /**
     * 获取access token返回结果.
     * @param paramList 请求参数
     * @return 提供商返回的原始内容
     */
    @Override
    protected String getAccessResult(List<NameValuePair> paramList) {
        // Overrides the hook called by getAccessInfo, so the parameter list built there is posted
        // unchanged.
        return new HttpPostCommand(getHttpClientUtil(), this.acessTokenUrl, paramList).execute();
    }

    /**
     * 根据access token获取用户信息
     * @param accessToken access token
     * @param openid 用户uid
     * @return 返回oauth用户信息
     */
    @Override
    public Optional<OauthUserInfo> getUserInfo(String accessToken, String openid) {
        // The openid argument is sent as the uid query parameter, without URL encoding.
        final String result = new HttpGetCommand(getHttpClientUtil(),
                    USER_INFO_URL + "?access_token=" + accessToken + "&uid=" + openid).execute();

        OauthUserInfo userInfo = null;
        final JSONObject joResult = JSON.parseObject(result);
        // idstr marks success and also becomes the uid, so the result's uid comes from the reply,
        // not the argument.
        if (joResult != null && joResult.containsKey("idstr")) {
            userInfo = OauthUserInfo.newBuilder().withUid(joResult.getString("idstr")).build();
            userInfo.setUserName(joResult.getString("screen_name"));
            userInfo.setAvatar(joResult.getString("profile_image_url"));
            final String gender = joResult.getString("gender");
            // m maps to 1 and f to 2; any other or missing value leaves sex unset.
            if (StringUtils.equals(gender, "m")) {
                userInfo.setSex(1);
            } else if (StringUtils.equals(gender, "f")) {
                userInfo.setSex(2);
            }
        }

        return Optional.fromNullable(userInfo);
    }
}
