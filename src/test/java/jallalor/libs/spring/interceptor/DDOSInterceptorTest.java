/*
 * Runs DDOSInterceptor in a standalone MockMvc around a single /hi controller backed by Redis, and
 * checks that once enabled it lets an IP through max times per window, then refuses it. passes()
 * maps a served "hi" to true and a refusal to false.
 */
package jallalor.libs.spring.interceptor;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.UUID;

import org.junit.Test;
import org.springframework.expression.AccessException;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.*;

import jallalor.redis.JallalorRedisTemplate;

public class DDOSInterceptorTest {

    @RestController
    static class Hello {
        @GetMapping("/hi")
        String hi() {
            return "hi";
        }
    }

    private final DDOSInterceptor ddos = new DDOSInterceptor();
    /**
     * The same interceptor instance stays in the chain, so setters called later in the test change
     * how it handles requests.
     */
    private final MockMvc mvc = MockMvcBuilders.standaloneSetup(new Hello()).addInterceptors(ddos).build();

    /** The client IP is the first X-Forwarded-For address; the test uses ones unique to its run. */
    private boolean passes(String ip) throws Exception {
        try {
            mvc.perform(get("/hi").header("X-Forwarded-For", ip + ", 10.0.0.1")).andExpect(content().string("hi"));
            return true;
        } catch (Exception e) {
            // Any failure other than an AccessException fails the assertion instead of counting as
            // a block.
            assertTrue(e.getCause() instanceof AccessException);
            return false;
        }
    }

    @Test
    public void openGuardStopsOneIpPastMax() throws Exception {
        ddos.setJallalorRedisTemplate(new JallalorRedisTemplate(System.getProperty("redis.host", "127.0.0.1"), Integer.getInteger("redis.port", 6379)));
        String ip = "t3-" + UUID.randomUUID();
        // Before setClose(false) no limit applies, so all five calls pass.
        for (int i = 0; i < 5; i++) {
            assertTrue(passes(ip));
        }
        ddos.setClose(false);
        // At most 3 requests per IP in each 1-second window.
        ddos.setMax(3);
        ddos.setDurationInSecond(1);
        for (int i = 0; i < 3; i++) {
            assertTrue(passes(ip));
        }
        // The fourth request inside the same window is refused.
        assertFalse(passes(ip));
        // Counts are kept per IP, so a different address still passes.
        assertTrue(passes(ip + "b"));
        // Waiting 1100 ms outlasts the 1-second window, so the same IP passes again.
        Thread.sleep(1100);
        assertTrue(passes(ip));
    }
}
