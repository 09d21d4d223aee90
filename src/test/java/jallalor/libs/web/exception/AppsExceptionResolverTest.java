/*
 * Runs each exception in a table through AppsExceptionResolver and checks the JSON it writes back.
 * A single MockMvc, built around one Thrower controller, serves every row. Before each GET of /e,
 * the loop stores the row's exception in the controller's next field, and the handler rethrows it.
 * The response body is parsed as JSON, and its status and desc are compared with the row. Rows
 * therefore run in order against shared controller state.
 */
package jallalor.libs.web.exception;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.sql.SQLException;

import org.junit.Test;
import org.springframework.core.MethodParameter;
import org.springframework.expression.AccessException;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.alibaba.fastjson.JSONObject;

import jallalor.libs.lock.exception.RequestLockException;

public class AppsExceptionResolverTest {

	@RestController
	public static class Thrower {
		/**
		 * Set by the test before each request and thrown as is, so one handler can produce any
		 * exception.
		 */
		Exception next;

		@RequestMapping("/e")
		public String e() throws Exception {
			throw next;
		}
	}

	@Test
	public void eachExceptionAnswersItsStatusAndDesc() throws Exception {
		// One field error on field name gives the MethodArgumentNotValidException row its expected
		// desc: field and message joined by ": ".
		BeanPropertyBindingResult binding = new BeanPropertyBindingResult(new Object(), "form");
		binding.addError(new FieldError("form", "name", "must not be blank"));
		// Each row holds the exception to throw, the expected integer status and the expected
		// desc. The AccessException row expects the exception's own message, while the other rows
		// expect fixed text.
		Object[][] table = {
				{ new SQLException("db down"), 4, "数据库错误" },
				{ new IllegalArgumentException("bad"), 1, "参数错误" },
				{ new AccessException("ip refused"), 5, "ip refused" },
				{ new RequestLockException(), 8, "请求正在处理中" },
				{ new MethodArgumentNotValidException(new MethodParameter(Thrower.class.getMethod("e"), -1), binding),
						1, "name: must not be blank" },
				{ new IllegalStateException("boom"), 3, "服务器错误" } };
		Thrower thrower = new Thrower();
		// The resolver is set explicitly so that it, and not Spring's default resolvers, turns
		// each thrown exception into the response.
		MockMvc mvc = MockMvcBuilders.standaloneSetup(thrower)
				.setHandlerExceptionResolvers(new AppsExceptionResolver()).build();
		for (Object[] row : table) {
			thrower.next = (Exception) row[0];
			JSONObject json = JSONObject.parseObject(
					mvc.perform(get("/e")).andReturn().getResponse().getContentAsString());
			// Using the exception's toString as the assertion message names the row that failed.
			assertEquals(row[0].toString(), row[1], json.getInteger("status"));
			assertEquals(row[0].toString(), row[2], json.getString("desc"));
		}
	}
}
