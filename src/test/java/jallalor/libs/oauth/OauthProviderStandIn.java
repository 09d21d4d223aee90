package jallalor.libs.oauth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.rules.ExternalResource;

import jallalor.libs.http.HttpClientUtil;

/**
 * 测试用的QQ、微博、微信开放平台替身：127.0.0.1上按各家API的格式作答。
 * code换得token t_code与用户u_code；用户信息按token与openid(uid)作答，不符则给各家的错误格式；
 * 微信只对绑定开放平台的用户(code以b开头)给unionid。client把请求的scheme+host换成替身。
 */
public class OauthProviderStandIn extends ExternalResource {
	private HttpServer server;
	public HttpClientUtil client;

	@Override
	protected void before() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> p = new HashMap<>();
			for (NameValuePair e : URLEncodedUtils.parse(query + "&"
					+ new String(ByteStreams.toByteArray(ex.getRequestBody()), Charsets.UTF_8), Charsets.UTF_8)) {
				p.put(e.getName(), e.getValue());
			}
			String answer = answer(ex.getRequestURI().getPath(), p);
			byte[] out = answer == null ? new byte[0] : answer.replace('\'', '"').getBytes(Charsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		client = client();
	}

	@Override
	protected void after() {
		server.stop(0);
	}

	private static String answer(String path, Map<String, String> p) {
		String code = p.get("code"), token = p.get("access_token");
		String id = token != null && token.startsWith("t_") ? token.substring(2) : "";
		String openid = p.containsKey("openid") ? p.get("openid") : p.get("uid");
		boolean ok = !id.isEmpty() && ("u_" + id).equals(openid);
		switch (path) {
		case "/oauth2.0/token": // QQ(json格式)不带openid
			return "{'access_token':'t_" + code + "','expires_in':7200,'refresh_token':'r'}";
		case "/oauth2/access_token":
			return "{'access_token':'t_" + code + "','expires_in':7200,'uid':'u_" + code + "'}";
		case "/sns/oauth2/access_token":
			return "{'access_token':'t_" + code + "','expires_in':7200,'refresh_token':'r','openid':'u_" + code + "'}";
		case "/oauth2.0/me":
			return id.isEmpty() ? "callback( {'error':100016} );\n" : "callback( {'client_id':'K','openid':'u_" + id + "'} );\n";
		case "/user/get_user_info":
			return ok ? "{'ret':0,'nickname':'n_" + id + "','figureurl_qq_2':'a_" + id + "','gender':'男'}"
					: "{'ret':100016,'msg':'access token check failed'}";
		case "/2/users/show.json":
			return ok ? "{'idstr':'u_" + id + "','screen_name':'n_" + id + "','profile_image_url':'a_" + id + "','gender':'m'}"
					: "{'error':'invalid_access_token','error_code':21332}";
		case "/sns/userinfo":
			return ok ? "{'openid':'u_" + id + "','nickname':'n_" + id + "','sex':1,'headimgurl':'a_" + id + "'"
					+ (id.startsWith("b") ? ",'unionid':'x_" + id + "'}" : "}") : "{'errcode':40003,'errmsg':'invalid openid'}";
		default:
			return null;
		}
	}

	private HttpClientUtil client() {
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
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
				authorizeUrl = e.getCause().getClass().getSimpleName() + " | ";
			}
		}
		String access = JSON.toJSONString(((Optional<?>) call(oauth, "getAccessInfo", "c1")).orNull());
		JSONObject jo = JSON.parseObject(access);
		return authorizeUrl + access + " | " + user(oauth, jo.getString("accessToken"), jo.getString("uid"));
	}

	public static String user(Object oauth, String accessToken, String openid) throws Exception {
		return JSON.toJSONString(((Optional<?>) call(oauth, "getUserInfo", accessToken, openid)).orNull());
	}

	private static Object call(Object o, String name, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		return o.getClass().getMethod(name, types).invoke(o, (Object[]) args);
	}
}
