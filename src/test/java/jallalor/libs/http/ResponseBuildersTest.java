/*
 * Checks the shapes of the response helpers: the JSON and XML status builders, the JSONResult
 * constants and factories, ResultPack's list and paging maps, and ApiResUtil's JSON error writer.
 */
package jallalor.libs.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.ui.ModelMap;

import jallalor.libs.data.DaoPageResult;
import jallalor.libs.data.PageRequest;
import jallalor.libs.meta.JSONResult;
import jallalor.libs.web.meta.ActionStatus;
import jallalor.libs.web.util.ResultPack;

public class ResponseBuildersTest {

	@Test
	public void respStatusBuilderShapes() {
		JSONObject plain = new JSONObject(RespStatusBuilder.json(ActionStatus.NO_RESULT).toString());
		assertEquals(ActionStatus.NO_RESULT.inValue(), plain.getInt("status"));
		assertEquals(ActionStatus.NO_RESULT.getDescription(), plain.getString("desc"));

		// The 12L duration becomes desc "12ms", 2 and 9 land in page and total, and the array goes
		// into data.
		JSONObject paged = new JSONObject(RespStatusBuilder.json(ActionStatus.NORMAL_RETURNED, 12L, 1.5f, 2, 9,
				new JSONArray("[1,2]")).toString());
		assertEquals("12ms", paged.getString("desc"));
		assertEquals(2, paged.getInt("page"));
		assertEquals(9, paged.getInt("total"));
		assertEquals(2, paged.getJSONArray("data").length());

		// desc is wrapped in CDATA, while the data string is inserted as raw XML.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><resp><head><status>5</status>"
				+ "<desc><![CDATA[no]]></desc></head><data><a/></data></resp>",
				RespStatusBuilder.xml(5, "no", "<a/>").toString());
	}

	@Test
	public void jsonResultFactories() {
		assertEquals(ActionStatus.NORMAL_RETURNED.inValue(), JSONResult.OK.getStatus());
		// OK is a shared constant whose data is Boolean.TRUE.
		assertEquals(Boolean.TRUE, JSONResult.OK.getData());
		JSONResult error = JSONResult.paramErrorResult("bad");
		assertEquals(ActionStatus.PARAMAS_ERROR.inValue(), error.getStatus());
		assertEquals("bad", error.getDesc());
		assertEquals(ActionStatus.NO_RESULT.getDescription(), JSONResult.NO_RESULT.getDesc());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void resultPackPagesRoundUp() {
		ModelMap model = new ModelMap();
		// packOk wraps the list together with its size, 2, in a map under DATA_KEY.
		ResultPack.packOk(model, Arrays.asList("a", "b"));
		Map<String, Object> data = (Map<String, Object>) model.get(ResultPack.DATA_KEY);
		assertEquals(2, data.get(ResultPack.TOTAL_KEY));
		assertEquals(Arrays.asList("a", "b"), data.get(ResultPack.LIST_DATA_KEY));

		// A total of 21 with 10 per page gives 3 pages (21/10 rounded up), stored as an Integer.
		ResultPack.packPageList(model, null, 21, 0, 10);
		assertEquals(3, model.get(ResultPack.TOTAL_PAGE_KEY));

		Map<String, Object> page = ResultPack.packageDaoPageResult(
				new DaoPageResult<String>(Arrays.asList("x"), 20L), new PageRequest(2, 10, "id", "desc"));
		// Here 20 rows at 10 per page give 2 pages, stored as a Long. assertEquals compares with
		// equals, so an Integer 2 would not match 2L.
		assertEquals(2L, page.get(ResultPack.TOTAL_PAGE_KEY));
		assertEquals("desc", page.get(ResultPack.PAGE_ORDER));
		assertEquals(2, page.get(ResultPack.PAGE_NO));
	}

	@Test
	public void apiResUtilWritesUtf8Json() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The Chinese desc must come back intact from the JSON body, together with NOT_LOGIN's
		// number 6.
		ApiResUtil.sendError(new MockHttpServletRequest(), response, ActionStatus.NOT_LOGIN, "请登录");
		assertTrue(response.getContentType().startsWith("application/json"));
		JSONObject body = new JSONObject(response.getContentAsString());
		assertEquals(ActionStatus.NOT_LOGIN.inValue(), body.getInt("status"));
		assertEquals("请登录", body.getString("desc"));
	}
}
