/*
 * Names Content-Encoding values by their header token, read through getName(); only gzip is
 * defined.
 */
package jallalor.libs.http.meta;

/**
 * http响应的Content-Encoding
 */
public enum ContentEncoding {
	GZIP("gzip");

	private final String name;

	private ContentEncoding(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
