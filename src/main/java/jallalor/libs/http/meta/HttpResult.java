/*
 * Carries a response body as text; both constructors accept a status, headers and bytes but store
 * only the text.
 */
package jallalor.libs.http.meta;

import org.apache.http.Header;

/**
 * http请求的结果，调用方只读取响应内容
 */
public class HttpResult {
	private String result;

	public HttpResult(int status, String result, Header[] headers, byte[] bytes) {
		this.result = result;
	}

	public HttpResult(String result, Header[] headers, byte[] bytes) {
		this(200, result, headers, bytes);
	}

	public String getResult() {
		return result;
	}
}
