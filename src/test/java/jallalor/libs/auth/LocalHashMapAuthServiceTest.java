/*
 * Checks that the in-memory auth service turns a user into a token and parses it back with all
 * four fields. It also checks that tokens can be revoked one at a time or all at once by uid.
 */
package jallalor.libs.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import jallalor.libs.auth.meta.AuthUser;
import jallalor.libs.auth.service.IAuthService;
import jallalor.libs.auth.service.impl.LocalHashMapAuthService;

public class LocalHashMapAuthServiceTest {

    private final IAuthService authService = new LocalHashMapAuthService();

    private AuthUser user(String uid) {
        return AuthUser.newBuilder().withUid(uid).withUname("alice").withDevice("ios").withUp("7").build();
    }

    @Test
    public void tokenParsesBackUntilRemoved() throws Exception {
        // Both calls return Optionals, and get() throws on an empty one, which fails the test.
        String token = authService.generateAuthToken(user("42")).get();
        AuthUser parsed = authService.parseAuthToken(token).get();
        assertEquals("42", parsed.getUid());
        assertEquals("alice", parsed.getUname());
        assertEquals("ios", parsed.getDevice());
        assertEquals("7", parsed.getUp());

        authService.removeAuthToken(token);
        assertFalse(authService.parseAuthToken(token).isPresent());

        // A token issued after a removal must differ from the removed one.
        String second = authService.generateAuthToken(user("42")).get();
        assertNotEquals(token, second);
        String third = authService.generateAuthToken(user("42")).get();
        // Removing by uid must revoke every token issued for that uid, not only the latest.
        authService.removeUserAuth("42");
        assertFalse(authService.parseAuthToken(second).isPresent());
        assertFalse(authService.parseAuthToken(third).isPresent());
    }

    @Test(expected = IllegalArgumentException.class)
    public void blankUidIsRefused() {
        // A whitespace-only uid counts as blank and must be refused.
        authService.generateAuthToken(user(" "));
    }
}
