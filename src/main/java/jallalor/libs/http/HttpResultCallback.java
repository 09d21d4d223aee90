/*
 * Receives a request's HttpResult when done; implementations must handle null.
 */
package jallalor.libs.http;

import jallalor.libs.annotation.Nullable;
import jallalor.libs.http.meta.HttpResult;

public interface HttpResultCallback {
	/**
	 * 请求完成后的回调，参数可能为空
	 */
	public void callback(@Nullable HttpResult httpResult);
}
