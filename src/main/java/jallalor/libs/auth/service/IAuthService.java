/*
 * Contract for issuing, resolving and revoking auth tokens, either one token at a time or all
 * tokens of one uid.
 */
package jallalor.libs.auth.service;

import com.google.common.base.Optional;

import org.springframework.expression.AccessException;

import jallalor.libs.auth.meta.AuthUser;

public interface IAuthService {

    Optional<String> generateAuthToken(AuthUser authUser);

    Optional<AuthUser> parseAuthToken(String authToken) throws AccessException;

    boolean removeAuthToken(String authToken);

    boolean removeUserAuth(String uid);
}
