/*
 * Runs each OAuth class of this package through the provider stub. The flow builds the authorize
 * URL, exchanges code c1 for access info and fetches the user, and the provider's error answers
 * are checked as well.
 */
package jallalor.libs.oauth;

import static jallalor.libs.oauth.OauthProviderRule.access;
import static jallalor.libs.oauth.OauthProviderRule.flow;
import static jallalor.libs.oauth.OauthProviderRule.user;
import static org.junit.Assert.assertEquals;

import org.junit.ClassRule;
import org.junit.Test;

public class OauthTest {
	public static final String CB = "http://app/cb";
	/**
	 * Expected results for code c1. QQ_ACCESS has no uid, and BOUND_USER is the answer for token
	 * t_b1.
	 */
	public static final String ACCESS = "{\"accessToken\":\"t_c1\",\"expires\":7200,\"uid\":\"u_c1\"}";
	public static final String QQ_ACCESS = "{\"accessToken\":\"t_c1\",\"expires\":7200}";
	public static final String USER = "{\"avatar\":\"a_c1\",\"sex\":1,\"uid\":\"u_c1\",\"userName\":\"n_c1\"}";
	public static final String BOUND_USER = "{\"avatar\":\"a_b1\",\"sex\":1,\"uid\":\"x_b1\",\"userName\":\"n_b1\"}";
	/**
	 * One stub serves the whole class and is started before the first test.
	 */
	@ClassRule
	public static final OauthProviderRule provider = new OauthProviderRule();

	/** 每个类：授权URL，code换access info，再取用户信息(QQ无openid时经callback(...)查得) */
	@Test
	public void loginFlows() throws Exception {
		// The callback appears URL-encoded as redirect_uri, and both QQ classes must build this
		// exact URL.
		String qqAuth = "https://graph.qq.com/oauth2.0/authorize?client_id=K&redirect_uri=http%3A%2F%2Fapp%2Fcb&scope=S&state=1000&response_type=code | ";
		assertEquals(qqAuth + QQ_ACCESS + " | " + USER, flow(new QqOauth2("K", "S", CB, "S", provider.client), true));
		assertEquals(qqAuth + QQ_ACCESS + " | " + USER, flow(new QqOauth2Util("K", "S", CB, "S", provider.client), true));
		// Weibo runs without the authorize step, so only the access and user parts are compared.
		assertEquals(ACCESS + " | " + USER, flow(new WeiboOauth2("K", "S", CB, "S", provider.client), false));
		assertEquals(ACCESS + " | " + USER, flow(new WeiboOauth2Util("K", "S", CB, "S", provider.client), false));
		// The two Weixin classes refuse getAuthorizeUrl with different exception types, but
		// exchange the code and fetch the user like the others.
		assertEquals("UnsupportedOperationException | " + ACCESS + " | " + USER, flow(new WeixinOauth2("K", "S", CB, "S", provider.client), true));
		assertEquals("NotSupportOperationException | " + ACCESS + " | " + USER, flow(new WeixinOauth2Util("K", "S", CB, "S", provider.client), true));
		// The generic class is given its endpoint URLs directly and builds its authorize URL from
		// the authorize endpoint.
		assertEquals("https://api.weibo.com/oauth2/authorize?client_id=K&redirect_uri=http%3A%2F%2Fapp%2Fcb&scope=S | " + ACCESS + " | " + USER,
				flow(new Oauth2Util("K", CB, "S", "https://api.weibo.com/oauth2/authorize", "https://api.weibo.com/oauth2/access_token",
						"https://api.weibo.com/2/users/show.json", provider.client), true));
	}

	/** QQ的ret不为0；微信unionid优先于openid */
	@Test
	public void qqErrorAndWeixinUnionid() throws Exception {
		// With token "bad" the stub's QQ answer reports an error, so the user info is absent.
		assertEquals("null", user(new QqOauth2("K", "S", CB, "S", provider.client), "bad", "u_c1"));
		assertEquals("null", user(new QqOauth2Util("K", "S", CB, "S", provider.client), "bad", "u_c1"));
		// The returned uid is x_b1 rather than u_b1, which shows that the unionid was chosen.
		assertEquals(BOUND_USER, user(new WeixinOauth2("K", "S", CB, "S", provider.client), "t_b1", "u_b1"));
		assertEquals(BOUND_USER, user(new WeixinOauth2Util("K", "S", CB, "S", provider.client), "t_b1", "u_b1"));
	}

	/** 提供商的错误JSON(过期的code x1，不配对的token与uid)得absent */
	@Test
	public void providerErrors() throws Exception {
		// The last entry, the generic class, gets an empty authorize URL because only the code
		// exchange and the user lookup run here.
		Object[] oauths = {new QqOauth2Util("K", "S", CB, "S", provider.client), new WeiboOauth2("K", "S", CB, "S", provider.client),
				new WeiboOauth2Util("K", "S", CB, "S", provider.client), new WeixinOauth2("K", "S", CB, "S", provider.client),
				new WeixinOauth2Util("K", "S", CB, "S", provider.client), new QqOauth2("K", "S", CB, "S", provider.client),
				new Oauth2Util("K", CB, "S", "", "https://api.weibo.com/oauth2/access_token", "https://api.weibo.com/2/users/show.json", provider.client)};
		for (Object o : oauths) {
			// The expired code x1 and the mismatched pair bad/u_c1 must each give "null" for all
			// seven classes.
			assertEquals("null", access(o, "x1"));
			assertEquals("null", user(o, "bad", "u_c1"));
		}
	}
}
