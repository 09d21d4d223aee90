/*
 * Client of the Yx SMS gateway. The gateway's base URL comes from the system property sms.yx.url;
 * sendMsg returns the gateway's answer, a message id above 0 when the SMS was taken, and the
 * error text when the gateway can't be reached.
 */
package jallalor.libs.sms.impl;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import jallalor.libs.http.HttpClientUtil;
import jallalor.libs.log.SLogger;

public class SMSYxClient {

	public static final String URL_KEY = "sms.yx.url";

	private static final HttpClientUtil HTTP_CLIENT_UTIL = new HttpClientUtil();

	/**
	 * 发送短信，返回大于0的数字表示成功
	 */
	public static String sendMsg(String phone, String content) {
		List<NameValuePair> params = Lists.newArrayList();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("content", content));
		return post("/send", params);
	}

	public static String getBalance() {
		return post("/balance", Lists.<NameValuePair>newArrayList());
	}

	private static String post(String path, List<NameValuePair> params) {
		String url = System.getProperty(URL_KEY) + path;
		try {
			return StringUtils.trim(HTTP_CLIENT_UTIL.postData(url, params));
		} catch (Exception e) {
			SLogger.error("yx gateway error: " + url, e);
			return "error: " + e.getMessage();
		}
	}
}
