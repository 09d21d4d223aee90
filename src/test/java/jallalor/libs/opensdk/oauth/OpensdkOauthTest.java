/*
 * Runs the QQ, Weibo and Weixin classes of both opensdk packages through the same stub flows as
 * OauthTest, reusing its expected strings.
 */
package jallalor.libs.opensdk.oauth;

import static jallalor.libs.oauth.OauthProviderRule.access;
import static jallalor.libs.oauth.OauthProviderRule.flow;
import static jallalor.libs.oauth.OauthTest.ACCESS;
import static jallalor.libs.oauth.OauthTest.BOUND_USER;
import static jallalor.libs.oauth.OauthTest.CB;
import static jallalor.libs.oauth.OauthTest.QQ_ACCESS;
import static jallalor.libs.oauth.OauthTest.USER;
import static jallalor.libs.oauth.OauthProviderRule.user;
import static org.junit.Assert.assertEquals;

import org.junit.ClassRule;
import org.junit.Test;

import jallalor.libs.oauth.OauthProviderRule;

/**
 * opensdk.oauth与opensdk.oauth.impl两套实现，经IOauth走同一流程
 */
public class OpensdkOauthTest {
    /**
     * In this package's QQ URL, response_type comes first, unlike in the other package.
     */
    static final String QQ_AUTH = "https://graph.qq.com/oauth2.0/authorize?response_type=code&client_id=K&redirect_uri=http%3A%2F%2Fapp%2Fcb&scope=S&state=1000 | ";

    @ClassRule
    public static final OauthProviderRule provider = new OauthProviderRule();

    @Test
    public void loginFlows() throws Exception {
        // Rows are the two packages, and columns are QQ, Weibo and Weixin in the order the loop
        // below indexes them.
        IOauth[][] oauths = {
            {new QqOauth2("K", "S", CB, "S", provider.client), new WeiboOauth2("K", "S", CB, "S", provider.client), new WeixinOauth2("K", "S", CB, "S", provider.client)},
            {new jallalor.libs.opensdk.oauth.impl.QqOauth2("K", "S", CB, "S", provider.client),
                new jallalor.libs.opensdk.oauth.impl.WeiboOauth2("K", "S", CB, "S", provider.client),
                new jallalor.libs.opensdk.oauth.impl.WeixinOauth2("K", "S", CB, "S", provider.client)}};
        for (IOauth[] o : oauths) {
            // The reflective helpers look methods up on the runtime class, so the IOauth static
            // type does not limit what flow can call.
            assertEquals(QQ_AUTH + QQ_ACCESS + " | " + USER, flow(o[0], true));
            assertEquals(ACCESS + " | " + USER, flow(o[1], false));
            // Both Weixin classes refuse getAuthorizeUrl with UnsupportedOperationException.
            assertEquals("UnsupportedOperationException | " + ACCESS + " | " + USER, flow(o[2], true));
        }
    }

    /** QQ的ret不为0；微信unionid优先于openid */
    @Test
    public void qqErrorAndWeixinUnionid() throws Exception {
        // A "bad" token gives absent user info for both QQ classes.
        assertEquals("null", user(new QqOauth2("K", "S", CB, "S", provider.client), "bad", "u_c1"));
        assertEquals("null", user(new jallalor.libs.opensdk.oauth.impl.QqOauth2("K", "S", CB, "S", provider.client), "bad", "u_c1"));
        // Token t_b1 with openid u_b1 must return BOUND_USER, whose uid is x_b1, in both packages.
        assertEquals(BOUND_USER, user(new WeixinOauth2("K", "S", CB, "S", provider.client), "t_b1", "u_b1"));
        assertEquals(BOUND_USER, user(new jallalor.libs.opensdk.oauth.impl.WeixinOauth2("K", "S", CB, "S", provider.client), "t_b1", "u_b1"));
    }

    /** 提供商的错误JSON(过期的code x1，不配对的token与uid)得absent */
    @Test
    public void providerErrors() throws Exception {
        IOauth[] oauths = {new QqOauth2("K", "S", CB, "S", provider.client), new WeiboOauth2("K", "S", CB, "S", provider.client),
            new WeixinOauth2("K", "S", CB, "S", provider.client), new jallalor.libs.opensdk.oauth.impl.QqOauth2("K", "S", CB, "S", provider.client),
            new jallalor.libs.opensdk.oauth.impl.WeiboOauth2("K", "S", CB, "S", provider.client),
            new jallalor.libs.opensdk.oauth.impl.WeixinOauth2("K", "S", CB, "S", provider.client)};
        for (IOauth o : oauths) {
            // The expired code x1 and the mismatched pair bad/u_c1 must both give "null" for all
            // six classes.
            assertEquals("null", access(o, "x1"));
            assertEquals("null", user(o, "bad", "u_c1"));
        }
    }
}
