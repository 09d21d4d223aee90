package jallalor.libs.spring.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.expression.AccessException;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.HandlerInterceptor;

import jallalor.esb.core.service.IOAuthService;
import jallalor.eservice.meta.App;
import jallalor.libs.web.meta.ActionStatus;

public class InterceptorsMvcTest {

    @RestController
    static class Api {
        /**
         * The wildcard takes every path the tests use, such as /api/x and /api/order.
         */
        @RequestMapping("/api/**")
        public String any() {
            return "ok";
        }
    }

    /** The ESB login service an application hands in: token -> uid for app key "app1". */
    static class OAuth implements IOAuthService {
        /**
         * Only app key app1 with token tk-42 counts as logged in.
         */
        public boolean validateLogin(String appKey, String token) {
            return "app1".equals(appKey) && "tk-42".equals(token);
        }

        /**
         * uid, device and up are filled only for a valid login; the success flag comes from
         * whether the map was filled, so a bad token gives false with an empty map.
         */
        public ImmutablePair<Boolean, Map<String, Object>> validateLoginAndParseToken(String appKey, String token) {
            Map<String, Object> data = new HashMap<String, Object>();
            if (validateLogin(appKey, token)) {
                data.put("uid", "42");
                data.put("device", "android");
                data.put("up", "3");
            }
            return ImmutablePair.of(!data.isEmpty(), data);
        }
    }

    /**
     * Holds only the most recent call's result, so attr must be read before the next call.
     */
    private MvcResult last;

    private static MockMvc mvc(HandlerInterceptor interceptor) {
        return MockMvcBuilders.standaloneSetup(new Api()).addMappedInterceptors(new String[] {"/api/**"}, interceptor).build();
    }

    /** "ok" when the handler ran, else the ActionStatus of the JSON error body. */
    private Object call(MockMvc mvc, MockHttpServletRequestBuilder rb) throws Exception {
        last = mvc.perform(rb).andReturn();
        String body = last.getResponse().getContentAsString();
        if ("ok".equals(body)) {
            return body;
        }
        // A refusal body must be JSON with an integer status; if no ActionStatus matches, the raw
        // body is returned so a failing assertion shows it.
        int status = new JSONObject(body).getInt("status");
        for (ActionStatus a : ActionStatus.values()) {
            if (a.inValue() == status) {
                return a;
            }
        }
        return body;
    }

    private Object attr(String name) {
        return last.getRequest().getAttribute(name);
    }

    /** "ok", or the cause of the failed dispatch (the exception preHandle threw). */
    private static Object from(MockMvc mvc, final String ip, String forwardedFor) {
        MockHttpServletRequestBuilder rb = get("/api/x").with(r -> {
            // This is the address the interceptor sees when no X-Forwarded-For header is given.
            r.setRemoteAddr(ip);
            return r;
        });
        if (forwardedFor != null) {
            rb.header("X-Forwarded-For", forwardedFor);
        }
        try {
            return mvc.perform(rb).andReturn().getResponse().getContentAsString();
        } catch (Exception e) {
            // MockMvc wraps what preHandle throws, so the cause is the interceptor's own
            // exception.
            return e.getCause();
        }
    }

    @Test
    public void ipBanAndAllowLists() throws Exception {
        IpForbiddenInterceptor ban = new IpForbiddenInterceptor();
        ban.setIpFilter(true);
        ban.setBanIpList(new ArrayList<String>(Arrays.asList("192.0.2.7", "10.0.0.*", "198.51.100.10-198.51.100.20")));
        MockMvc mvc = mvc(ban);
        for (String ip : new String[] {"192.0.2.7", "10.0.0.0", "10.0.0.255", "198.51.100.10", "198.51.100.20"}) {
            assertTrue(ip, from(mvc, ip, null) instanceof AccessException);
        }
        for (String ip : new String[] {"192.0.2.8", "10.0.1.0", "198.51.100.21", "127.0.0.1"}) {
            assertEquals(ip, "ok", from(mvc, ip, null));
        }
        assertTrue(from(mvc, "127.0.0.1", "10.0.0.9, 127.0.0.1") instanceof AccessException);

        // Changes apply to the running interceptor without rebuilding MockMvc.
        ban.addIp("203.0.113.9");
        ban.removeIp("192.0.2.7");
        assertTrue(from(mvc, "203.0.113.9", null) instanceof AccessException);
        assertEquals("ok", from(mvc, "192.0.2.7", null));

        IpSecurityInterceptor allow = new IpSecurityInterceptor();
        allow.setIpFilter(true);
        // The allow list inverts the check: only listed addresses pass.
        allow.setAllowIpList(new ArrayList<String>(Collections.singletonList("127.0.0.1")));
        mvc = mvc(allow);
        assertEquals("ok", from(mvc, "127.0.0.1", null));
        assertTrue(from(mvc, "192.0.2.8", null) instanceof AccessException);
    }

    @Test
    public void esbAuthInterceptors() throws Exception {
        JallalorAuthVerificationInterceptor v1 = new JallalorAuthVerificationInterceptor();
        v1.setOauthService(new OAuth());
        MockMvc mvc = mvc(v1);
        // V1 reads app-key and auth-token with hyphens, from either parameters or headers, and
        // exposes app-key as a request attribute.
        assertEquals("ok", call(mvc, get("/api/x").param("app-key", "app1").param("auth-token", "tk-42")));
        assertEquals("app1", attr("app-key"));
        assertEquals("ok", call(mvc, get("/api/x").header("app-key", "app1").header("auth-token", "tk-42")));
        // A present but invalid token gives NOT_LOGIN, while a missing token gives PARAMAS_ERROR.
        assertEquals(ActionStatus.NOT_LOGIN, call(mvc, get("/api/x").header("app-key", "app1").header("auth-token", "tk-1")));
        assertEquals(ActionStatus.PARAMAS_ERROR, call(mvc, get("/api/x").param("app-key", "app1")));

        JallalorAuthVerificationInterceptorV2 v2 = new JallalorAuthVerificationInterceptorV2();
        v2.setOauthService(new OAuth());
        mvc = mvc(v2);
        // V2 uses underscore names and copies the parsed token data into request attributes; uid
        // becomes the Long 42 while up stays the String "3".
        assertEquals("ok", call(mvc, get("/api/x").param("app_key", "app1").param("auth_token", "tk-42")));
        assertEquals(42L, attr("uid"));
        assertEquals("android", attr("device"));
        assertEquals("3", attr("up"));
        // A wrong app key with a present token is a login failure, not a parameter error.
        assertEquals(ActionStatus.NOT_LOGIN, call(mvc, get("/api/x").param("app_key", "app2").param("auth_token", "tk-42")));
        assertEquals(ActionStatus.PARAMAS_ERROR, call(mvc, get("/api/x").param("app_key", "app1")));
    }

    @Test
    public void innerApiSecret() throws Exception {
        MockMvc v1 = mvc(new JallalorInnerApiInterceptor());
        // Only the exact secret passes; a missing or wrong value both give PARAMAS_ERROR, and V2
        // differs only by underscores in the name.
        assertEquals("ok", call(v1, get("/api/x").param("inner-call-secret", "INNER_CALL_SECRET_PLACEHOLDER")));
        assertEquals(ActionStatus.PARAMAS_ERROR, call(v1, get("/api/x")));
        assertEquals(ActionStatus.PARAMAS_ERROR, call(v1, get("/api/x").param("inner-call-secret", "guess")));
        MockMvc v2 = mvc(new JallalorInnerApiInterceptorV2());
        assertEquals("ok", call(v2, get("/api/x").param("inner_call_secret", "INNER_CALL_SECRET_PLACEHOLDER")));
        assertEquals(ActionStatus.PARAMAS_ERROR, call(v2, get("/api/x")));
        assertEquals(ActionStatus.PARAMAS_ERROR, call(v2, get("/api/x").param("inner_call_secret", "guess")));
    }

    /**
     * MD5 hex of method, URI, timestamp and app secret joined, for example "GET" + "/api/order" +
     * ts + "s3cret".
     */
    private static String sign(String uri, long ts) {
        return DigestUtils.md5Hex("GET" + uri + ts + "s3cret");
    }

    @Test
    public void restSignInterceptors() throws Exception {
        App app = new App();
        app.setAppSecret("s3cret");
        app.setApplication("shop");
        Map<String, App> apps = Collections.singletonMap("1001", app);
        long now = System.currentTimeMillis();
        // Eleven minutes back, old enough for V1 to refuse it as expired.
        long old = now - 11 * 60 * 1000L;

        JallalorRestSignVerificationInterceptor v1 = new JallalorRestSignVerificationInterceptor();
        // The map lookup serves as the app service, so only key 1001 resolves.
        v1.setAppService(apps::get);
        MockMvc mvc = mvc(v1);
        assertEquals("ok", call(mvc, get("/api/order").header("app-key", "1001").header("timestamp", now)
                .header("app-sign", sign("/api/order", now))));
        // The attribute is the Integer 1001, converted from the header string.
        assertEquals(1001, attr("app-key"));
        assertEquals("shop", attr("application"));
        // Parameters work like headers; a sign computed over another URI is refused with
        // FORBIDDEN.
        assertEquals(ActionStatus.FORBIDDEN, call(mvc, get("/api/order").param("app-key", "1001")
                .param("timestamp", "" + now).param("app-sign", sign("/api/other", now))));
        assertEquals(ActionStatus.EXPIRE_TIMESTAMP, call(mvc, get("/api/order").param("app-key", "1001")
                .param("timestamp", "" + old).param("app-sign", sign("/api/order", old))));
        // An unknown app key is a parameter error even with a well-formed sign.
        assertEquals(ActionStatus.PARAMAS_ERROR, call(mvc, get("/api/order").param("app-key", "1002")
                .param("timestamp", "" + now).param("app-sign", sign("/api/order", now))));

        JallalorRestSignVerificationInterceptorV2 v2 = new JallalorRestSignVerificationInterceptorV2();
        v2.setAppService(apps::get);
        v2.setTrickAppKey("trick");
        mvc = mvc(v2);
        MockHttpServletRequestBuilder oldSigned = get("/api/order").param("app_key", "1001")
                .param("app_ts", "" + old).param("app_sign", sign("/api/order", old));
        // V2 reads app_ts and does not check its age by default, so the eleven-minute-old sign
        // passes until setVerifyTimestampFlag(true).
        assertEquals("ok", call(mvc, oldSigned));
        assertEquals(1001, attr("app_key"));
        assertEquals("shop", attr("application"));
        assertEquals(ActionStatus.FORBIDDEN, call(mvc, get("/api/order").param("app_key", "1001")
                .param("timestamp", "" + now).param("app_sign", sign("/api/other", now))));
        assertEquals(ActionStatus.PARAMAS_ERROR, call(mvc, get("/api/order").param("app_key", "1002")));
        // The trick key matches despite the different case, needs no sign or timestamp, and sets
        // application to trickApp.
        assertEquals("ok", call(mvc, get("/api/order").param("app_key", "TRICK")));
        assertEquals("trickApp", attr("application"));
        v2.setVerifyTimestampFlag(true);
        assertEquals(ActionStatus.EXPIRE_TIMESTAMP, call(mvc, oldSigned));
    }

    @Test
    public void limitRequestStopsWhatItsInvokeLimitFindsExceeded() throws Exception {
        LimitRequestInterceptor limit = new LimitRequestInterceptor();
        int[] calls = {0};
        // The bean reports whether the limit is exceeded; true stops the request, and the
        // one-element array lets the lambda update its counter.
        limit.setInvokeBean((request, response) -> {
            boolean exceeded = ++calls[0] > 3;
            if (exceeded) {
                response.setStatus(429);
            }
            return exceeded;
        });
        MockMvc mvc = mvc(limit);
        for (int i = 0; i < 3; i++) {
            assertEquals("ok", call(mvc, get("/api/x")));
        }
        MvcResult fourth = mvc.perform(get("/api/x")).andReturn();
        assertEquals(429, fourth.getResponse().getStatus());
        // A stopped request keeps the status the bean set and has an empty body, which is why
        // call(), which would parse the body as JSON, is not used here.
        assertEquals("", fourth.getResponse().getContentAsString());
    }
}
