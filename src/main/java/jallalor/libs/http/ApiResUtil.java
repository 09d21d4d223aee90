/*
 * Writes JSON straight to the servlet response. sendError renders the ActionStatus value and
 * description through RespStatusBuilder, then delegates to sendResponse.
 */
package jallalor.libs.http;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jallalor.libs.web.meta.ActionStatus;

/**
 * 接口直接向响应写出json
 */
public class ApiResUtil {

	/**
	 * 写出错误状态：{"status":<status>, "desc":"<desc>"}
	 */
	public static void sendError(HttpServletRequest request, HttpServletResponse response, ActionStatus status, String desc)
			throws IOException {
		sendResponse(request, response, RespStatusBuilder.json(status.inValue(), desc).toString());
	}

	/**
	 * 以UTF-8的json写出响应内容
	 */
	public static void sendResponse(HttpServletRequest request, HttpServletResponse response, String body) throws IOException {
		// Must come before getWriter so the writer encodes the body in UTF-8.
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(body);
		response.getWriter().flush();
	}
}
