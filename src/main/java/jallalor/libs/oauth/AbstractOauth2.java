/*
 * Implements the shared steps of an authorization-code login for IOauth providers. It builds the
 * browser authorize URL, trades the returned code for an access token, and leaves the profile
 * lookup to subclasses. The constructor sets the client settings once, and every request method
 * reads them. The token request goes through the overridable getAccessResult, which sends a GET
 * unless a subclass changes it. The HTTP client comes from the constructor or setter, or is
 * created on first use.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import jallalor.libs.annotation.Nullable;
import jallalor.libs.http.HttpClientUtil;
import jallalor.libs.http.hystrix.HttpGetCommand;
import jallalor.libs.oauth.meta.OauthAccessInfo;
import jallalor.libs.oauth.meta.OauthUserInfo;
import jallalor.libs.util.LoggerUtil;

public abstract class AbstractOauth2 implements IOauth {
	protected String appKey;
	protected String appSecret;
	protected String authRedirectUri;
	protected String oauthScope;
	protected String state = "";
	protected String authorizeUrl = "";
	protected String acessTokenUrl = "";

	/**
	 * Only the redirect URI is URL-encoded before it fills its slot, so scope and state are
	 * inserted exactly as given.
	 */
	public static final String AUTH_URL_TPL = "%s?client_id=%s&redirect_uri=%s&scope=%s&state=%s&response_type=code";
	
	/**
	 * Volatile so that a client created under the lock is seen fully built by threads that read it
	 * without locking.
	 */
	private volatile HttpClientUtil httpClientUtil;
	
	public HttpClientUtil getHttpClientUtil() {
		if (httpClientUtil == null) {
			synchronized (this) {
				// The second check stops two threads that both saw null from each creating a
				// client.
				if (httpClientUtil == null) {
					httpClientUtil = new HttpClientUtil();
				}
			}
		}
		return httpClientUtil;
	}
	
	public AbstractOauth2(String appKey, String appSecret, String authRedirectUri, @Nullable String oauthScope, @Nullable String state, 
	        String authorizeUrl, String acessTokenUrl, HttpClientUtil httpClientUtil) {
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.authRedirectUri = authRedirectUri;
		this.oauthScope = oauthScope;
		this.state = state;
		this.authorizeUrl = authorizeUrl;
		this.acessTokenUrl = acessTokenUrl;
		this.httpClientUtil = httpClientUtil;
	}
	
	@Override
	public String getAuthorizeUrl() {
		try {
			return String.format(AUTH_URL_TPL, authorizeUrl, appKey, URLEncoder.encode(authRedirectUri, Charsets.UTF_8.name()), oauthScope, state);
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.error("", e);
		}
		// Reached only if UTF-8 encoding throws, which Java requires every platform to support, so
		// callers get an empty string instead of an exception.
		return "";
	}
	
	@Override
	public Optional<OauthAccessInfo> getAccessInfo(String code) {
		List<NameValuePair> paramList = Lists.newArrayList();
		paramList.add(new BasicNameValuePair("client_id", appKey));
		paramList.add(new BasicNameValuePair("client_secret", appSecret));
		paramList.add(new BasicNameValuePair("grant_type", "authorization_code"));
		paramList.add(new BasicNameValuePair("code", code));
		paramList.add(new BasicNameValuePair("state", state));
		paramList.add(new BasicNameValuePair("redirect_uri", authRedirectUri));
		
		String result = getAccessResult(paramList);
		OauthAccessInfo accessInfo = null;
		// Any response without access_token leaves accessInfo null, so the result is absent; for
		// example, {"access_token":"t1","expires_in":7200,"uid":"9"} gives token t1, expiry 7200
		// and uid 9, while a missing expires_in or uid is read as null.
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
	
	@Override
	public abstract Optional<OauthUserInfo> getUserInfo(String accessToken, String openid);

	/**
	 * Default token call: a GET of the parameters to acessTokenUrl; subclasses override this
	 * method to use another HTTP method.
	 */
	protected String getAccessResult(List<NameValuePair> paramList) {
		return new HttpGetCommand(getHttpClientUtil(), acessTokenUrl, paramList).execute();
	}

	public void setHttpClientUtil(HttpClientUtil httpClientUtil) {
		this.httpClientUtil = httpClientUtil;
	}
}
