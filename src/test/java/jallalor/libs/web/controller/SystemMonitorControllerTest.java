/*
 * Checks that SystemMonitorController answers GET /system/monitor with JSON rendered by
 * FastJsonJsonView, reusing the config helpers and constants of SystemMonitorServiceTest. The
 * config file is written before the request and deleted in tearDown after each test.
 */
package jallalor.libs.web.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.After;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.support.spring.FastJsonJsonView;

import jallalor.libs.monitor.service.SystemMonitorServiceTest;

public class SystemMonitorControllerTest {

	@After
	public void tearDown() {
		// Deletion runs even when the test fails, so the next test starts without this config
		// file.
		SystemMonitorServiceTest.CONFIG.delete();
	}

	@Test
	public void getServesTheMonitorMapAsJson() throws Exception {
		SystemMonitorServiceTest.writeConfig(SystemMonitorServiceTest.REDIS);
		MockMvc mvc = MockMvcBuilders.standaloneSetup(new SystemMonitorController())
				.setSingleView(new FastJsonJsonView()).build();

		MockHttpServletResponse rsp = mvc.perform(get("/system/monitor").accept(MediaType.APPLICATION_JSON))
				.andReturn().getResponse();

		assertEquals(200, rsp.getStatus());
		JSONObject json = JSON.parseObject(rsp.getContentAsString());
		// A status of 0 marks success.
		assertEquals(0, json.getIntValue("status"));
		// data.redis maps each "host:port" to its state, expected to be OK for the Redis named by
		// redis.host and redis.port.
		assertEquals("OK", json.getJSONObject("data").getJSONObject("redis")
				.getString(System.getProperty("redis.host", "127.0.0.1") + ":" + System.getProperty("redis.port", "6379")));
	}
}
