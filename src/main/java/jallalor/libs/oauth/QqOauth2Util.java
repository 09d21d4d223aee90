/*
 * Performs the QQ variant of the shared flow on the standalone base class, with fixed QQ endpoints
 * and a constant state. When the caller has no openid, getUserInfo first resolves it from the me
 * endpoint by stripping the wrapper from the reply and parsing the JSON inside. It then requests
 * the profile with the token, openid and app key, and maps nickname, avatar and gender onto the
 * result.
 */
package jallalor.libs.oauth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Optional;

import org.apache.commons.lang3.StringUtils;

import jallalor.libs.annotation.Nullable;
import jallalor.libs.http.HttpClientUtil;
import jallalor.libs.http.hystrix.HttpGetCommand;
import jallalor.libs.oauth.meta.OauthUserInfo;

public class QqOauth2Util extends AbstractOauth2Util {
	private static final String ME_URL = "https://graph.qq.com/oauth2.0/me?access_token=%s";
	public static final String USER_INFO_URL = "https://graph.qq.com/user/get_user_info?access_token=%s&openid=%s&oauth_consumer_key=%s&format=json";
	
	public QqOauth2Util(String appKey, String appSecret, String authRedirectUri, String authScope, @Nullable HttpClientUtil httpClientUtil) {
		super(appKey, appSecret, authRedirectUri, authScope, "1000", 
		        "https://graph.qq.com/oauth2.0/authorize", "https://graph.qq.com/oauth2.0/token", httpClientUtil);
	}
	
	@Override
	public Optional<OauthUserInfo> getUserInfo(String accessToken, @Nullable String openid) {
		if (StringUtils.isBlank(openid)) {
			String content = new HttpGetCommand(getHttpClientUtil(), String.format(ME_URL, accessToken)).execute();
			//callback( {"client_id":"YOUR_APPID","openid":"YOUR_OPENID"} );
			content = StringUtils.replace(content, "callback(", "");
			// Removes every ) and ; in the reply, wherever it occurs, leaving only the inner JSON
			// object.
			content = StringUtils.replace(content, ")", "");
			content = StringUtils.replace(content, ";", "");
			JSONObject joResult = JSON.parseObject(content);
			if (joResult != null) {
				openid = joResult.getString("openid");
			}
		}
		// An openid that is still blank means the lookup failed, so the method returns absent
		// without a second request.
		if (StringUtils.isBlank(openid)) {
			return Optional.absent();
		}
		String result = new HttpGetCommand(getHttpClientUtil(),String.format(USER_INFO_URL, accessToken, openid, appKey)).execute();
		OauthUserInfo userInfo = null;
		JSONObject joResult = JSON.parseObject(result);
		// A ret of 0, or no ret at all, since getIntValue treats a missing key as 0, counts as
		// success.
		if (joResult != null && joResult.getIntValue("ret") == 0) {
			userInfo = OauthUserInfo.newBuilder().withUid(openid).build();
			String openUserName = joResult.getString("nickname");
			// Null nickname or avatar values are not passed to the setters, so the built object
			// keeps whatever it already holds for them.
			if (openUserName != null) {
			    userInfo.setUserName(openUserName);
			}
			String avatar = joResult.getString("figureurl_qq_2");
			if (avatar != null) {
			    userInfo.setAvatar(avatar);
			}
			String gender = joResult.getString("gender");
			// A gender equal to 男 sets 1, and every other value, missing included, sets 2.
			if (StringUtils.equals(gender, "男")) {
				userInfo.setSex(1);
			} else {
				userInfo.setSex(2);
			}
		}
		return Optional.fromNullable(userInfo);
	}
}
