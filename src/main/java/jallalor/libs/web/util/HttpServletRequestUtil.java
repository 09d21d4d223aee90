/*
 * Builds absolute and relative URLs for the current request from its scheme, host, port, context
 * path, servlet path and path info. getCurrentHref chains the other two methods and appends any
 * query string.
 */
package jallalor.libs.web.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class HttpServletRequestUtil {

	/**
	 * 返回当前请求的完整连接（包含参数）
	 */
	public static String getCurrentHref(HttpServletRequest request) {
		StringBuilder href = new StringBuilder(getServerUrl(request)).append(getCurrentRelativePath(request));
		String queryString = request.getQueryString();
		if (StringUtils.isNotBlank(queryString)) {
			href.append("?").append(queryString);
		}
		return href.toString();
	}

	/**
	 * 返回当前服务器和上下文路径
	 * 例如：上下文根路径为/web，返回 协议://域名[:端口]/web
	 */
	public static String getServerUrl(HttpServletRequest request) {
		StringBuilder href = new StringBuilder(request.getScheme()).append("://").append(request.getServerName());
		int port = request.getServerPort();
		if (port != 80) {
			href.append(":").append(request.getServerPort());
		}
		href.append(request.getContextPath());

		return href.toString();
	}

	/**
	 * 返回站内相对路径；例如上下文根路径为：/url，请求路径为/url/method，返回/method
	 */
	public static String getCurrentRelativePath(HttpServletRequest request) {
		// defaultString turns a null path info into an empty string, so the text "null" is never
		// appended.
		return request.getServletPath() + StringUtils.defaultString(request.getPathInfo());
	}
}
