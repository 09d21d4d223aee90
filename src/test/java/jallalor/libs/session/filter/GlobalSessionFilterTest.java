/*
 * Drives GlobalSessionFilter through MockFilterChain in front of an inline servlet that writes
 * session attributes from request parameters and prints the session class with its sorted
 * attributes, so each response body shows what the session holds after that request. One filter
 * and its Redis store serve every request of the test, and the _gsid_ cookie from the first
 * response carries the session into later ones. A request nested inside the servlet checks that
 * two requests of one session merge their changes.
 */
package jallalor.libs.session.filter;

import static org.junit.Assert.*;

import java.util.*;

import javax.servlet.http.*;

import org.junit.Test;
import org.springframework.mock.web.*;

import jallalor.libs.session.store.RedisSessionStore;
import jallalor.redis.exception.RedisRuntimeException;
import redis.clients.jedis.JedisPoolConfig;

public class GlobalSessionFilterTest {

    /**
     * One shared instance, so the namespace, timeout and store set in the test apply to every
     * request.
     */
    private final GlobalSessionFilter filter = new GlobalSessionFilter();

    /** Each parameter sets (or, when empty, removes) a session attribute; "inner" first runs a request of its own. */
    private final HttpServlet servlet = new HttpServlet() {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse res) {
            HttpSession session = req.getSession();
            // A TreeMap sorts the names, which gives the printed map a fixed order for the string
            // assertions.
            Map<String, Object> seen = new TreeMap<String, Object>();
            try {
                if (req.getParameter("inner") != null) {
                    // Assumes the outer request carries a cookie; the nested request writes
                    // "nested" before the outer one applies its own parameters.
                    request("/in", req.getCookies()[0], "nested", "in");
                }
                for (String name : req.getParameterMap().keySet()) {
                    String value = req.getParameter(name);
                    // An empty value becomes null, which under the servlet API removes the
                    // attribute.
                    session.setAttribute(name, value.isEmpty() ? null : value);
                }
                for (String name : Collections.list(session.getAttributeNames())) {
                    seen.put(name, session.getAttribute(name));
                }
                res.getWriter().print(session.getClass().getSimpleName() + seen);
            } catch (Exception e) {
                // Wrapped because this service override declares no checked exceptions.
                throw new IllegalStateException(e);
            }
        }
    };

    /**
     * params must hold name/value pairs, so its length has to be even.
     */
    private MockHttpServletResponse request(String path, Cookie cookie, String... params) throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest("GET", path);
        // Set explicitly because the mock request does not derive the servlet path from the URI.
        req.setServletPath(path);
        if (cookie != null) {
            req.setCookies(cookie);
        }
        for (int i = 0; i < params.length; i += 2) {
            req.setParameter(params[i], params[i + 1]);
        }
        MockHttpServletResponse res = new MockHttpServletResponse();
        new MockFilterChain(servlet, filter).doFilter(req, res);
        return res;
    }

    @Test
    public void attributesCarriedByCookie() throws Exception {
        // A random namespace keeps this run's keys apart from earlier data in the same Redis.
        filter.setNamespace("t3" + UUID.randomUUID());
        filter.setSessionTimeout(1);
        filter.setSessionStore(new RedisSessionStore(System.getProperty("redis.host", "127.0.0.1") + ":" + Integer.getInteger("redis.port", 6379), new JedisPoolConfig()));

        MockHttpServletResponse first = request("/a", null, "who", "bob", "old", "x");
        Cookie cookie = first.getCookie("_gsid_");
        // With a session timeout of 1, the cookie's max age is 60 seconds and its path is the
        // root.
        assertEquals("/|60", cookie.getPath() + "|" + cookie.getMaxAge());
        assertEquals("GlobalHttpSession{old=x, who=bob}", first.getContentAsString());

        MockHttpServletResponse second = request("/b", cookie);
        // A known session gets no new cookie on later requests.
        assertNull(second.getCookie("_gsid_"));
        assertEquals("GlobalHttpSession{old=x, who=bob}", second.getContentAsString());

        // while this request removes "old", another one of the same session stores "nested"
        request("/c", cookie, "inner", "in", "old", "");
        // Both changes survive: "old" is gone, the nested "nested" remains, and the outer
        // request's "inner" is added.
        assertEquals("GlobalHttpSession{inner=in, nested=in, who=bob}", request("/d", cookie).getContentAsString());

        MockHttpServletResponse unknown = request("/b", new Cookie("_gsid_", "no-such-id"));
        // An unknown id is replaced by a new one with an empty session.
        assertNotEquals("no-such-id", unknown.getCookie("_gsid_").getValue());
        assertEquals("GlobalHttpSession{}", unknown.getContentAsString());

        // A .css path is expected to bypass the filter, leaving the mock's own MockHttpSession and
        // setting no cookie.
        MockHttpServletResponse excluded = request("/x.css", cookie);
        assertNull(excluded.getCookie("_gsid_"));
        assertEquals("MockHttpSession{}", excluded.getContentAsString());
    }

    @Test(expected = RedisRuntimeException.class)
    public void storeRefusesRedisThatIsNotThere() {
        // Constructing the store against a port with nothing listening is expected to throw at
        // once.
        new RedisSessionStore("127.0.0.1:1");
    }
}
