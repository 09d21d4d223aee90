/*
 * Turns any exception thrown by a Spring MVC handler into a JSON status/desc reply that is written
 * straight to the response. resolveException delegates to forwardError, which logs the exception,
 * maps its type to a status code and description in a fresh ModelMap, serializes the map with
 * fastjson and sends it through ApiResUtil. An empty ModelAndView is returned in every path, which
 * Spring treats as handled without rendering a view.
 */
package jallalor.libs.web.exception;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.TypeMismatchException;
import org.springframework.core.Ordered;
import org.springframework.expression.AccessException;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

import jallalor.libs.http.ApiResUtil;
import jallalor.libs.log.Logs;
import jallalor.libs.spring.validation.SpringValidationUtil;
import jallalor.libs.web.meta.ActionStatus;
import jallalor.libs.web.util.ResultPack;

public class AppsExceptionResolver implements HandlerExceptionResolver, Ordered {

	public int getOrder() {
		// Integer.MIN_VALUE is the highest precedence under Ordered, so this resolver runs before
		// other ordered resolvers.
		return Integer.MIN_VALUE;
	}

	public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
		ModelMap model = new ModelMap();
		try {
			return forwardError(ex, model, request, response);
		} catch (IOException e) {
			// If writing the response fails, the IOException is only logged, and the empty
			// ModelAndView below still marks the exception as handled.
			Logs.error("forward error.", e);
		}
		return new ModelAndView();
	}

	private ModelAndView forwardError(Exception ex, ModelMap model, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// 打印错误日志
		if (ex instanceof BusinessException || ex instanceof MethodArgumentNotValidException) {
			// Business and validation failures get a one-line warning without a stack trace;
			// everything else is logged as an error with its trace.
			Logs.warn(request.getRequestURI() + ": " + ex.getMessage());
		} else {
			Logs.error(request.getRequestURI() + " request error.", ex);
		}

		// 生成好返回值对象
		model.clear();

		// The checks run in order and the first match wins. For example, an
		// IllegalArgumentException maps to PARAMAS_ERROR, and any unlisted type falls through to
		// SERVER_ERROR.
		if (ex instanceof SQLException) {
			model.put(ResultPack.STATUS_KEY, ActionStatus.DATABASE_ERROR.inValue());
			model.put(ResultPack.DESC_KEY, ActionStatus.DATABASE_ERROR.getDescription());
		} else if (ex instanceof TypeMismatchException || ex instanceof IllegalArgumentException) {
			model.put(ResultPack.STATUS_KEY, ActionStatus.PARAMAS_ERROR.inValue());
			model.put(ResultPack.DESC_KEY, ActionStatus.PARAMAS_ERROR.getDescription());
		} else if (ex instanceof AccessException) {
			model.put(ResultPack.STATUS_KEY, ActionStatus.FORBIDDEN.inValue());
			// Desc is set only when the message has text, so a blank message yields a reply with
			// just the status.
			if (StringUtils.isNotBlank(ex.getMessage())) {
				model.put(ResultPack.DESC_KEY, ex.getMessage());
			}
		} else if (ex instanceof BusinessException) {
			// A BusinessException supplies its own status code.
			model.put(ResultPack.STATUS_KEY, ((BusinessException) ex).getCode());
			if (StringUtils.isNotBlank(ex.getMessage())) {
				model.put(ResultPack.DESC_KEY, ex.getMessage());
			}
		} else if (ex instanceof MethodArgumentNotValidException) {
			model.put(ResultPack.STATUS_KEY, ActionStatus.PARAMAS_ERROR.inValue());
			// Desc is the message that SpringValidationUtil builds from the binding result's
			// errors.
			model.put(ResultPack.DESC_KEY, SpringValidationUtil.validateResult((((MethodArgumentNotValidException) ex).getBindingResult())).getMsg());
		} else {
			model.put(ResultPack.STATUS_KEY, ActionStatus.SERVER_ERROR.inValue());
			model.put(ResultPack.DESC_KEY, ActionStatus.SERVER_ERROR.getDescription());
		}

		ApiResUtil.sendResponse(request,response, JSONObject.toJSONString(model));
		return new ModelAndView();
	}

}
