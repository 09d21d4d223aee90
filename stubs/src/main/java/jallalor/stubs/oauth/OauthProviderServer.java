/*
 * Stand-in for the QQ, Weibo and Weixin open platforms' OAuth and user APIs (the providers can't be had):
 * one HTTP server on 127.0.0.1 that answers each provider's paths in that provider's format.
 *   code c -> access token t_c for user u_c (QQ's token answer carries no openid; /oauth2.0/me gives it
 *   in callback( ... )); a code needs grant_type authorization_code, and QQ and Weibo need the redirect_uri
 *   too; codes that start with x stand for expired ones; else the provider's error;
 *   user info is given only for a token and openid (uid) that belong together, else the provider's error;
 *   Weixin gives a unionid only to users bound to its open platform (codes that start with b).
 * A caller points its HTTP client's scheme and host at http://127.0.0.1:getPort().
 */
package jallalor.stubs.oauth;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OauthProviderServer {

    private final HttpServer server;

    public OauthProviderServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String answer(String path, Map<String, String> p) {
        String code = p.get("code"), token = p.get("access_token");
        boolean grant = code != null && !code.startsWith("x") && "authorization_code".equals(p.get("grant_type"));
        boolean back = grant && p.containsKey("redirect_uri");
        String id = token != null && token.startsWith("t_") ? token.substring(2) : "";
        String openid = p.containsKey("openid") ? p.get("openid") : p.get("uid");
        boolean ok = !id.isEmpty() && ("u_" + id).equals(openid);
        switch (path) {
        case "/oauth2.0/token": // QQ
            return back ? "{'access_token':'t_" + code + "','expires_in':7200,'refresh_token':'r'}"
                    : "{'error':100019,'error_description':'code to access token error'}";
        case "/oauth2/access_token": // Weibo
            return back ? "{'access_token':'t_" + code + "','expires_in':7200,'uid':'u_" + code + "'}"
                    : "{'error':'invalid_grant','error_code':21325,'error_description':'invalid authorization code'}";
        case "/sns/oauth2/access_token": // Weixin
            return grant ? "{'access_token':'t_" + code + "','expires_in':7200,'refresh_token':'r','openid':'u_" + code + "'}"
                    : "{'errcode':40029,'errmsg':'invalid code'}";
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

    /** Query and form parameters together. */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String form = EntityUtils.toString(new InputStreamEntity(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (NameValuePair pair : URLEncodedUtils.parse(exchange.getRequestURI().getRawQuery() + "&" + form,
                StandardCharsets.UTF_8)) {
            params.put(pair.getName(), pair.getValue());
        }
        String answer = answer(exchange.getRequestURI().getPath(), params);
        byte[] body = answer == null ? new byte[0] : answer.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
