/*
 * Drives the auth interceptor through MockMvc in front of a one-method controller. A valid
 * auth_token reaches the controller and copies the user into request attributes. A missing or
 * unknown token gets a JSON error unless verification is switched off.
 */
package jallalor.libs.auth.spring.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import jallalor.libs.auth.meta.AuthUser;
import jallalor.libs.auth.service.impl.LocalHashMapAuthService;
import jallalor.libs.web.meta.ActionStatus;

public class JallalorAuthVerificationInterceptorTest {

    /**
     * Minimal endpoint whose "ok" body shows that the request got past the interceptor.
     */
    @RestController
    static class Api {
        @RequestMapping("/api/me")
        public String me() {
            return "ok";
        }
    }

    /**
     * JUnit builds a new test instance for each method, so setAuthService and setVerifyFlag calls
     * do not carry over between tests.
     */
    private final LocalHashMapAuthService authService = new LocalHashMapAuthService();
    private final JallalorAuthVerificationInterceptor interceptor = new JallalorAuthVerificationInterceptor();
    private final MockMvc mvc = MockMvcBuilders.standaloneSetup(new Api())
            .addMappedInterceptors(new String[] {"/api/**"}, interceptor).build();

    private MvcResult call(MockHttpServletRequestBuilder rb) throws Exception {
        return mvc.perform(rb).andReturn();
    }

    /**
     * Error responses must be UTF-8 JSON, and this returns their numeric status field.
     */
    private static int status(MvcResult r) throws Exception {
        MockHttpServletResponse res = r.getResponse();
        assertEquals("application/json;charset=UTF-8", res.getContentType());
        return new JSONObject(res.getContentAsString()).getInt("status");
    }

    @Test
    public void liveTokenSetsUserElseJsonError() throws Exception {
        interceptor.setAuthService(authService);
        AuthUser user = AuthUser.newBuilder().withUid("42").withUname("alice").withDevice("ios").withUp("7").build();
        String token = authService.generateAuthToken(user).get();

        MvcResult ok = call(get("/api/me").param("auth_token", token));
        assertEquals("ok", ok.getResponse().getContentAsString());
        assertEquals("42", ok.getRequest().getAttribute("uid"));
        assertEquals("ios", ok.getRequest().getAttribute("device"));
        assertEquals("7", ok.getRequest().getAttribute("up"));
        assertEquals("alice", ok.getRequest().getAttribute("uname"));
        // assertSame shows that the AuthUser object itself, not an equal copy, is exposed as
        // auth_user.
        assertSame(user, ok.getRequest().getAttribute("auth_user"));

        // No token gives PARAMAS_ERROR (1), and a token the service does not know gives NOT_LOGIN
        // (6).
        assertEquals(ActionStatus.PARAMAS_ERROR.inValue(), status(call(get("/api/me"))));
        assertEquals(ActionStatus.NOT_LOGIN.inValue(), status(call(get("/api/me").param("auth_token", token + "x"))));
    }

    @Test
    public void verifyFlagOffLetsMissingAndUnknownThrough() throws Exception {
        interceptor.setAuthService(authService);
        interceptor.setVerifyFlag(false);
        assertEquals("ok", call(get("/api/me")).getResponse().getContentAsString());
        MvcResult unknown = call(get("/api/me").param("auth_token", "nope"));
        assertEquals("ok", unknown.getResponse().getContentAsString());
        // With verification off, an unknown token passes but no user attributes are set.
        assertNull(unknown.getRequest().getAttribute("uid"));
    }
}
