/* Stand-in for the jallalor ESB OAuth service: the type only, the application hands in the bean. */
package jallalor.esb.core.service;

import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;

public interface IOAuthService {

    boolean validateLogin(String appKey, String token);

    /** Left: logged in; right: the token's data (uid, device, up). */
    ImmutablePair<Boolean, Map<String, Object>> validateLoginAndParseToken(String appKey, String token);
}
