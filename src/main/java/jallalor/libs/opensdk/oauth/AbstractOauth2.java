/*
 * Base for provider clients that use the authorization-code flow: build the user's authorize URL,
 * trade the returned code for an access token, then fetch the profile through the subclass's
 * getUserInfo. The constructor sets the configuration into protected fields, which subclasses read
 * directly. Token retrieval goes through the getAccessResult hook, a GET by default, so a provider
 * needing another method overrides only that hook. All HTTP calls share one HttpClientUtil,
 * created lazily when none was supplied.
 */
package jallalor.libs.opensdk.oauth;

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
import jallalor.libs.opensdk.oauth.meta.OauthAccessInfo;
import jallalor.libs.opensdk.oauth.meta.OauthUserInfo;
import jallalor.libs.util.LoggerUtil;

/**
 * 开发平台oauth2协议信息获取类.
 */
public abstract class AbstractOauth2 implements IOauth {

    protected String appKey;            // 应用key
    protected String appSecret;         // 应用密钥
    protected String authRedirectUri;   // 授权回调URI
    protected String oauthScope;        // 应用权限限定范围(需要接入提供商为用户授权公开相关资源)
    /**
     * The constructor always overwrites this default. The value is sent both in the authorize URL
     * and as a token request parameter.
     */
    protected String state = "";

    protected String authorizeUrl = ""; // 提供商授权入口URL
    protected String acessTokenUrl = ""; // 提供商获取access token的URL

    /**
     * volatile so that the double-checked creation in getHttpClientUtil hands a fully built client
     * to other threads.
     */
    private volatile HttpClientUtil httpClientUtil;

    public HttpClientUtil getHttpClientUtil() {
        // Double-checked locking: the unlocked read skips synchronization once a client exists,
        // and the second read under the lock stops two threads from each creating one. A client
        // given to the constructor or the setter is returned as is.
        if (httpClientUtil == null) {
            synchronized (this) {
                if (httpClientUtil == null) {
                    httpClientUtil = new HttpClientUtil();
                }
            }
        }
        return httpClientUtil;
    }

    /**
     * @param appKey 应用key
     * @param appSecret 应用密钥
     * @param authRedirectUri 授权回调URL
     * @param oauthScope 授权范围
     * @param state oauth state
     * @param authorizeUrl 授权提供商授权入口URL
     * @param acessTokenUrl 提供商获取access token的URL
     * @param httpClientUtil httpClientUtil
     */
    public AbstractOauth2(final String appKey, final String appSecret, final String authRedirectUri,
            @Nullable final String oauthScope, @Nullable final String state,
            final String authorizeUrl, final String acessTokenUrl, final HttpClientUtil httpClientUtil) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.authRedirectUri = authRedirectUri;
        this.oauthScope = oauthScope;
        this.state = state;
        this.authorizeUrl = authorizeUrl;
        this.acessTokenUrl = acessTokenUrl;
        // May be null; getHttpClientUtil then creates a default client on first use.
        this.httpClientUtil = httpClientUtil;
    }

    /**
     * 获得用户点击授权入口URL.
     * @return URL of user authorize
     */
    @Override
    public String getAuthorizeUrl() {
        try {
            // Only the redirect URI is URL-encoded; key, scope and state go in raw, and a null
            // scope is appended as the text null. Example: authorizeUrl A, key k, redirect x/y?z,
            // scope s, state 1000 give
            // A?response_type=code&client_id=k&redirect_uri=x%2Fy%3Fz&scope=s&state=1000.
            return authorizeUrl
                    + "?response_type=code"
                    + "&client_id=" + appKey
                    + "&redirect_uri=" + URLEncoder.encode(authRedirectUri, Charsets.UTF_8.name())
                    + "&scope=" + oauthScope
                    + "&state=" + state;
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this branch is not reached in practice; it logs and
            // falls through to the empty string.
            LoggerUtil.error("", e);
        }

        return "";
    }

    /**
     * 通过用户授权码(code)从提供商服务端获取用户access token信息.
     * @param code 用户授权码
     * @return 成功则返回access token信息, 失败则返回absent
     */
    @Override
    public Optional<OauthAccessInfo> getAccessInfo(String code) {
        List<NameValuePair> paramList = Lists.newArrayList();
        paramList.add(new BasicNameValuePair("client_id", appKey));
        paramList.add(new BasicNameValuePair("client_secret", appSecret));
        paramList.add(new BasicNameValuePair("grant_type", "authorization_code"));
        paramList.add(new BasicNameValuePair("code", code));
        paramList.add(new BasicNameValuePair("state", state));
        paramList.add(new BasicNameValuePair("redirect_uri", authRedirectUri));
        // The request goes through getAccessResult so that a subclass can change the HTTP method
        // without repeating the parsing below.
        final String result = getAccessResult(paramList);

        OauthAccessInfo accessInfo = null;
        final JSONObject joResult = JSON.parseObject(result);
        // A reply without access_token yields absent; the uid comes from the reply's uid key, and
        // a missing expires_in gives a null expiry.
        if (joResult != null && joResult.containsKey("access_token")) {
            accessInfo = OauthAccessInfo.newBuilder()
                    .withAccessToken(joResult.getString("access_token"))
                    .withExpires(joResult.getInteger("expires_in"))
                    .withUid(joResult.getString("uid"))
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
    public abstract Optional<OauthUserInfo> getUserInfo(String accessToken, String openid);

    /**
     * 获取access token返回结果.
     * @param paramList 请求参数
     * @return 提供商返回的原始内容
     */
    protected String getAccessResult(List<NameValuePair> paramList) {
        // Default hook: a GET with the parameter list through the shared client, returning the raw
        // body for getAccessInfo to parse.
        return new HttpGetCommand(getHttpClientUtil(), acessTokenUrl, paramList).execute();
    }

    /**
     * Replaces the client at any time; passing null makes the next getHttpClientUtil call create a
     * new default one.
     */
    public void setHttpClientUtil(final HttpClientUtil httpClientUtil) {
        this.httpClientUtil = httpClientUtil;
    }
}
