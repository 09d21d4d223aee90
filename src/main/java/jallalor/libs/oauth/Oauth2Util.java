/*
 * Runs a whole authorization-code login against endpoints given at construction, with no subclass
 * needed. It builds the authorize URL, POSTs the code to the token endpoint, and fetches the
 * profile from a configurable user-info URL. It sends no client secret or state. The profile
 * parser accepts two field layouts: it prefers nickname, profile_image_url and a numeric sex, and
 * falls back to screen_name, headimgurl and a gender letter. The HTTP client is shared by all
 * calls and built lazily if none is given.
 */
package jallalor.libs.oauth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import jallalor.libs.http.HttpClientUtil;
import jallalor.libs.http.hystrix.HttpGetCommand;
import jallalor.libs.http.hystrix.HttpPostCommand;
import jallalor.libs.oauth.meta.OauthAccessInfo;
import jallalor.libs.oauth.meta.OauthUserInfo;
import jallalor.libs.util.LoggerUtil;

public class Oauth2Util {
	private String clientId;
	private String redirectUri;
	private String oauthScope;
	private String authorizeUrl = "";
	private String acessTokenUrl = "";
	private String userInfoUrl = "";

	/**
	 * Has no state or response_type slot, and only the redirect URI is encoded before insertion.
	 */
	public static final String AUTH_URL_TPL = "%s?client_id=%s&redirect_uri=%s&scope=%s";
	/**
	 * getUserInfo passes its uid argument to both the uid and openid slots.
	 */
	public static final String USER_INFO_URL_TPL = "%s?access_token=%s&uid=%s&openid=%s";
	
	private volatile HttpClientUtil httpClientUtil;
	
	public HttpClientUtil getHttpClientUtil() {
		if (httpClientUtil == null) {
			synchronized (this) {
				// Double-checked under the lock, with the volatile field, so concurrent first
				// calls create one client.
				if (httpClientUtil == null) {
					httpClientUtil = new HttpClientUtil();
				}
			}
		}
		return httpClientUtil;
	}
	
	public Oauth2Util(String clientId, String redirectUri, String oauthScope,
	        String authorizeUrl, String acessTokenUrl, String userInfoUrl, HttpClientUtil httpClientUtil) {
		this.clientId = clientId;
		this.redirectUri = redirectUri;
		this.oauthScope = oauthScope;
		this.authorizeUrl = authorizeUrl;
		this.acessTokenUrl = acessTokenUrl;
		this.userInfoUrl = userInfoUrl;
		this.httpClientUtil = httpClientUtil;
	}
	
	public String getAuthorizeUrl() {
		try {
			return String.format(AUTH_URL_TPL, authorizeUrl, clientId, URLEncoder.encode(redirectUri, Charsets.UTF_8.name()), oauthScope);
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.error("", e);
		}
		// Reached only if UTF-8 encoding throws, which Java's required charset support prevents.
		return "";
	}
	
	public Optional<OauthAccessInfo> getAccessInfo(String code) {
		List<NameValuePair> paramList = Lists.newArrayList();
		paramList.add(new BasicNameValuePair("client_id", clientId));
		paramList.add(new BasicNameValuePair("grant_type", "authorization_code"));
		paramList.add(new BasicNameValuePair("code", code));
		paramList.add(new BasicNameValuePair("redirect_uri", redirectUri));
		// Always a POST, carrying the client id, grant type, code and redirect URI only; a reply
		// without access_token yields Optional.absent.
		String result = new HttpPostCommand(getHttpClientUtil(), acessTokenUrl, paramList).execute();
		OauthAccessInfo accessInfo = null;
		JSONObject joResult = JSON.parseObject(result);
		if (joResult != null && joResult.containsKey("access_token")) {
			accessInfo = OauthAccessInfo.newBuilder()
									.withAccessToken(joResult.getString("access_token"))
									.withExpires(joResult.getInteger("expires_in"))
									.withUid(joResult.getString("uid"))
									.build();
		}
		return Optional.fromNullable(accessInfo);
	}
	
	public Optional<OauthUserInfo> getUserInfo(String accessToken, String uid) {
		String result = new HttpGetCommand(getHttpClientUtil(), String.format(USER_INFO_URL_TPL, userInfoUrl, accessToken, uid, uid)).execute();
		OauthUserInfo userInfo = null;
		JSONObject joResult = JSON.parseObject(result);
		// A body counts as a profile only when it has nickname or screen_name; otherwise the
		// result is absent.
		if (joResult != null && (joResult.containsKey("nickname") || joResult.containsKey("screen_name"))) {
			String openUserName = joResult.getString("nickname");
			// A blank nickname falls back to screen_name, and a blank profile_image_url falls back
			// to headimgurl.
			if (StringUtils.isBlank(openUserName)) {
				openUserName = joResult.getString("screen_name");
			}
			String avatar = joResult.getString("profile_image_url");
			if (StringUtils.isBlank(avatar)) {
				avatar = joResult.getString("headimgurl");
			}
			Integer sex = joResult.getInteger("sex");
			// A numeric sex field is used as is; if it is absent, gender m gives 1, f gives 2, and
			// anything else or missing gives 0, so a body with gender f and no sex yields 2.
			if (sex == null) {
				String gender = joResult.getString("gender");
				sex = StringUtils.equals(gender, "m") ? 1 : StringUtils.equals(gender, "f") ? 2 : 0;
			}
			// The uid is taken from the argument, not from the response.
			userInfo = OauthUserInfo.newBuilder()
									.withUserName(openUserName)
									.withUid(uid)
									.withAvatar(avatar)
									.withSex(sex)
									.build();
		}
		return Optional.fromNullable(userInfo);
	}

	public void setHttpClientUtil(HttpClientUtil httpClientUtil) {
		this.httpClientUtil = httpClientUtil;
	}
}
