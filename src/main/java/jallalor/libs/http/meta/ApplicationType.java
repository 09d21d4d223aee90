/*
 * Gives each request content type its MIME string through val(); only JSON is defined.
 */
package jallalor.libs.http.meta;

/**
 * 请求实体的Content-Type
 */
public enum ApplicationType {
	JSON("application/json");

	private final String val;

	private ApplicationType(String val) {
		this.val = val;
	}

	public String val() {
		return val;
	}
}
