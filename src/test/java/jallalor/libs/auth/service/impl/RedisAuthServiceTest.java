/*
 * Runs the Redis-backed auth service against a live Redis server. Tokens must round-trip and be
 * revocable, reuse mode must hand back the same token, and a token parsed too often within ten
 * seconds must be refused.
 */
package jallalor.libs.auth.service.impl;

import static org.junit.Assert.*;

import java.util.UUID;

import org.junit.Test;
import org.springframework.expression.AccessException;

import redis.clients.jedis.Jedis;

import jallalor.libs.auth.meta.AuthUser;
import jallalor.libs.support.RedisKeys;
import jallalor.redis.JallalorRedisTemplate;

public class RedisAuthServiceTest {

    private RedisAuthService service() {
        RedisAuthService s = new RedisAuthService();
        s.setJallalorRedisTemplate(new JallalorRedisTemplate(System.getProperty("redis.host", "127.0.0.1"), Integer.getInteger("redis.port", 6379)));
        // A random namespace keeps each service's keys apart from other runs and other tests.
        s.setNamespace("t3" + UUID.randomUUID());
        s.setTokenLifeInSecond(60);
        return s;
    }

    @Test
    public void tokenParsesBackUntilRemoved() throws Exception {
        RedisAuthService s = service();
        AuthUser u = AuthUser.newBuilder().withUid("42").withUname("alice").withDevice("ios").withUp("1").build();
        String token = s.generateAuthToken(u).get();
        AuthUser back = s.parseAuthToken(token).get();
        assertEquals("42|alice|ios|1", back.getUid() + "|" + back.getUname() + "|" + back.getDevice() + "|" + back.getUp());
        s.setReuseToken(true);
        // With reuse on, issuing a token again for the same user must return the existing token.
        assertEquals(token, s.generateAuthToken(u).get());
        assertTrue(s.removeAuthToken(token));
        assertFalse(s.parseAuthToken(token).isPresent());

        String t1 = s.generateAuthToken(u).get();
        // A user that carries only a uid still gets a token, and the token is filed under the same
        // uid.
        String t2 = s.generateAuthToken(AuthUser.newBuilder().withUid("42").build()).get();
        assertTrue(s.parseAuthToken(t2).isPresent());
        assertTrue(s.removeUserAuth("42"));
        assertFalse(s.parseAuthToken(t1).isPresent());
        assertFalse(s.parseAuthToken(t2).isPresent());
    }

    @Test
    public void tooManyParsesInTenSeconds() throws Exception {
        RedisAuthService s = service();
        s.setMaxAccessPerSecond(1);
        String token = s.generateAuthToken(AuthUser.newBuilder().withUid("7").build()).get();
        for (int i = 0; i < 10; i++) {
            if (i == 9) {
                // The 1.5 s pause before the tenth parse lets the key's TTL drop visibly below 10,
                // unless a later parse restarted the window.
                Thread.sleep(1500);
            }
            assertTrue(s.parseAuthToken(token).isPresent());
        }
        // the 10 s window starts at the first parse; later parses don't push it back
        try (Jedis jedis = new Jedis(System.getProperty("redis.host", "127.0.0.1"), Integer.getInteger("redis.port", 6379))) {
            assertTrue(jedis.ttl(RedisKeys.format(s.getNamespace() + ".auth", "tokens", token, "req_cnt")) < 10);
        }
        try {
            // With a limit of 1 per second, this eleventh parse inside the window must throw
            // AccessException.
            s.parseAuthToken(token);
            fail();
        } catch (AccessException expected) {
        }
        // Removes the test user's tokens after the run.
        s.removeUserAuth("7");
    }
}
