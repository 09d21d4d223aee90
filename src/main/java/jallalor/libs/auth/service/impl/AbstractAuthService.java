/*
 * Shared base whose token is UUIDUtil.generateShortUuid() followed by the uid, so uid "42" yields
 * a token ending in "42".
 */
package jallalor.libs.auth.service.impl;

import jallalor.libs.auth.service.IAuthService;
import jallalor.libs.util.UUIDUtil;

public abstract  class AbstractAuthService implements IAuthService {

    protected String generateToken(String uid) {
        return UUIDUtil.generateShortUuid() + uid;
    }
}
