/*
 * Business exception for a locked request: getCode always reports ActionStatus.REQUEST_LOCKED, and
 * the message is that status's description unless one is passed in.
 */
package jallalor.libs.lock.exception;

import jallalor.libs.web.exception.BusinessException;
import jallalor.libs.web.meta.ActionStatus;

/**
 * 统一请求锁的异常
 *
 */
public class RequestLockException extends BusinessException {

    public RequestLockException() {
        super(ActionStatus.REQUEST_LOCKED.getDescription());
    }

    public RequestLockException(String msg) {
        super(msg);
    }

    @Override
    public int getCode() {
        return ActionStatus.REQUEST_LOCKED.inValue();
    }
}
