/*
 * Starts the OAuth provider stub on a free port before a test class and stops it afterwards. Its
 * client sends getData and postData calls to that stub. Static helpers call OAuth objects by
 * reflection and turn their results into fastjson strings.
 */
package jallalor.libs.oauth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Optional;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.rules.ExternalResource;

import jallalor.libs.http.HttpClientUtil;
import jallalor.stubs.oauth.OauthProviderServer;

/**
 * 测试中启停OAuth开放平台替身(stubs中的OauthProviderServer)；client把请求的scheme+host换成替身。
 */
public class OauthProviderRule extends ExternalResource {
	private OauthProviderServer server;
	public HttpClientUtil client;

	@Override
	protected void before() throws IOException {
		server = new OauthProviderServer(0);
		// Built after the server, because it needs the bound port.
		client = client();
	}

	@Override
	protected void after() {
		server.stop();
	}

	private HttpClientUtil client() {
		final String base = "http://127.0.0.1:" + server.getPort();
		return new HttpClientUtil() {
			@Override
			public String getData(String url, List<NameValuePair> params) throws IOException {
				return super.getData(url.replaceFirst("^https?://[^/]+", base), params);
			}

			@Override
			public String postData(String url, List<NameValuePair> params) throws IOException {
				return super.postData(url.replaceFirst("^https?://[^/]+", base), params);
			}
		};
	}

	/** 授权URL(或其异常) | code c1换得的access info | 以其token与uid取得的用户信息 */
	public static String flow(Object oauth, boolean authorize) throws Exception {
		String authorizeUrl = "";
		if (authorize) {
			try {
				authorizeUrl = call(oauth, "getAuthorizeUrl") + " | ";
			} catch (InvocationTargetException e) {
				// Reflection wraps exceptions thrown by the method, so the simple name of the
				// cause is recorded instead.
				authorizeUrl = e.getCause().getClass().getSimpleName() + " | ";
			}
		}
		String access = access(oauth, "c1");
		JSONObject jo = JSON.parseObject(access);
		return authorizeUrl + access + " | " + user(oauth, jo.getString("accessToken"), jo.getString("uid"));
	}

	public static String access(Object oauth, String code) throws Exception {
		// An absent Optional gives null from orNull(), which fastjson writes as "null".
		return JSON.toJSONString(((Optional<?>) call(oauth, "getAccessInfo", code)).orNull());
	}

	public static String user(Object oauth, String accessToken, String openid) throws Exception {
		return JSON.toJSONString(((Optional<?>) call(oauth, "getUserInfo", accessToken, openid)).orNull());
	}

	private static Object call(Object o, String name, String... args) throws Exception {
		// Every parameter is looked up as String, so the method must be public and take exactly
		// args.length strings.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		return o.getClass().getMethod(name, types).invoke(o, (Object[]) args);
	}
}
