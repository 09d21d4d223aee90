/*
 * Unchecked exception for business failures. Its code is SERVER_ERROR (3) unless a subclass
 * overrides getCode.
 */
package jallalor.libs.web.exception;

import jallalor.libs.web.meta.ActionStatus;

/**
 * 业务异常，子类可以给出自己的状态码
 */
public class BusinessException extends RuntimeException {

	public BusinessException(String msg) {
		super(msg);
	}

	public int getCode() {
		return ActionStatus.SERVER_ERROR.inValue();
	}
}
