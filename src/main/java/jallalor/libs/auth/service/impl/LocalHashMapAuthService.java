/*
 * Keeps tokens in process memory with two concurrent maps: one from token to AuthUser, and one
 * from uid to that user's latest token. generateAuthToken writes both maps, parseAuthToken reads
 * only the first, and the removal methods clean both. Nothing here expires a token, and the maps
 * live only in this instance.
 */
package jallalor.libs.auth.service.impl;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;

import jallalor.libs.auth.meta.AuthUser;

public class LocalHashMapAuthService extends AbstractAuthService {
    private ConcurrentMap<String, AuthUser> tokenMap = Maps.newConcurrentMap();
    /**
     * put overwrites, so only the latest token per uid is kept here; earlier tokens for the same
     * uid remain only in tokenMap.
     */
    private ConcurrentMap<String, String> uidTokenMap = Maps.newConcurrentMap();

    @Override
    public Optional<String> generateAuthToken(AuthUser authUser) {
        // A blank uid fails with IllegalArgumentException before anything is stored.
        Preconditions.checkArgument(StringUtils.isNotBlank(authUser.getUid()));
        String token = generateToken(authUser.getUid());
        tokenMap.put(token, authUser);
        uidTokenMap.put(authUser.getUid(), token);
        return Optional.fromNullable(token);
    }

    @Override
    public Optional<AuthUser> parseAuthToken(String authToken) {
        AuthUser authUser = tokenMap.get(authToken);
        return Optional.fromNullable(authUser);
    }

    @Override
    public boolean removeAuthToken(String authToken) {
        AuthUser authUser = tokenMap.get(authToken);
        if (authUser != null) {
            uidTokenMap.remove(authUser.getUid());
        }
        tokenMap.remove(authToken);
        // Returns true whether or not the token existed.
        return true;
    }

    @Override
    public boolean removeUserAuth(String uid) {
        String token = uidTokenMap.get(uid);
        if (token != null) {
            tokenMap.remove(token);
        }
        // 同一用户多次登录时，较早的token也要移除
        tokenMap.values().removeIf(authUser -> uid.equals(authUser.getUid()));
        uidTokenMap.remove(uid);
        return true;
    }
}
