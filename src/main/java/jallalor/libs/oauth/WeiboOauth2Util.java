/*
 * Adapts the standalone base class to Weibo. The token exchange becomes a POST, while the
 * authorize URL building and response parsing stay inherited. The profile is fetched with a GET
 * using the token and the given id, and a reply is accepted only when it carries idstr, which
 * becomes the uid. Name and avatar are copied only when present.
 */
package jallalor.libs.oauth;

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
import jallalor.libs.oauth.meta.OauthUserInfo;

public class WeiboOauth2Util extends AbstractOauth2Util {
	public static final String USER_INFO_URL = "https://api.weibo.com/2/users/show.json?access_token=%s&uid=%s";
	
	public WeiboOauth2Util(String appKey, String appSecret, String authRedirectUri, String authScope, @Nullable HttpClientUtil httpClientUtil) {
		super(appKey, appSecret, authRedirectUri, authScope, "1000", "https://api.weibo.com/oauth2/authorize", 
		        "https://api.weibo.com/oauth2/access_token", httpClientUtil);
	}
	
	@Override
	protected String getAccessResult(List<NameValuePair> paramList) {
	    // Overrides the default GET so the token parameters go to the endpoint in a POST.
	    return new HttpPostCommand(getHttpClientUtil(), acessTokenUrl, paramList).execute();
	}
	
	@Override
	public Optional<OauthUserInfo> getUserInfo(String accessToken, String openid) {
		String result = new HttpGetCommand(getHttpClientUtil(), String.format(USER_INFO_URL, accessToken, openid)).execute();
		OauthUserInfo userInfo = null;
		JSONObject joResult = JSON.parseObject(result);
		// An error reply without idstr yields absent; otherwise idstr, not the argument, becomes
		// the uid.
		if (joResult != null && joResult.containsKey("idstr")) {
			userInfo = OauthUserInfo.newBuilder().withUid(joResult.getString("idstr")).build();
			String openUserName = joResult.getString("screen_name");
			// Null screen_name or profile_image_url values are skipped, so the built object keeps
			// its own values for them.
			if (openUserName != null) {
			    userInfo.setUserName(openUserName);
			}
			String avatar = joResult.getString("profile_image_url");
			if (avatar != null) {
			    userInfo.setAvatar(avatar);
			}
			String gender = joResult.getString("gender");		//m,男			f,女
			// m gives 1 and f gives 2; for any other or missing value, setSex is never called.
			if (StringUtils.equals(gender, "m")) {
				userInfo.setSex(1);
			} else if (StringUtils.equals(gender, "f")) {
				userInfo.setSex(2);
			}
		}
		return Optional.fromNullable(userInfo);
	}
}
