/*
 * Client of the EMay SMS and voice gateway. The gateway's base URL comes from the system property
 * sms.emay.url; every call is an HTTP request through HttpClientUtil, and a gateway that can't be
 * reached or answers with something else than a number raises RemoteException.
 */
package jallalor.libs.sms.impl;

import com.google.common.collect.Lists;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import jallalor.libs.http.HttpClientUtil;

public class SMSEMayClient {

	public static final String URL_KEY = "sms.emay.url";

	/**
	 * A single shared instance; the private constructor leaves getClient as the only way to reach
	 * it, so one connection pool serves every caller.
	 */
	private static final SMSEMayClient CLIENT = new SMSEMayClient();

	private final HttpClientUtil httpClientUtil = new HttpClientUtil();

	private SMSEMayClient() {
	}

	public static SMSEMayClient getClient() {
		return CLIENT;
	}

	/**
	 * 发送短信，返回0表示成功
	 */
	public int sendSMS(String[] mobiles, String content, String addSerial, int priority) throws RemoteException {
		List<NameValuePair> params = Lists.newArrayList();
		// Several numbers go into one comma-joined parameter, e.g. {a, b} becomes a,b.
		params.add(new BasicNameValuePair("phone", StringUtils.join(mobiles, ",")));
		params.add(new BasicNameValuePair("message", content));
		params.add(new BasicNameValuePair("addserial", addSerial));
		params.add(new BasicNameValuePair("smspriority", String.valueOf(priority)));
		// The gateway's trimmed answer must be numeric: "0" gives 0, while a text answer raises
		// RemoteException instead of returning a code.
		return toNumber(post("/sendsms", params)).intValue();
	}

	/**
	 * 发送语音验证码，返回网关给出的消息id
	 */
	public String sendVoice(String[] mobiles, String content, String addSerial, String charset, int priority, long smsId)
			throws RemoteException {
		List<NameValuePair> params = Lists.newArrayList();
		params.add(new BasicNameValuePair("phone", StringUtils.join(mobiles, ",")));
		params.add(new BasicNameValuePair("message", content));
		params.add(new BasicNameValuePair("addserial", addSerial));
		params.add(new BasicNameValuePair("charset", charset));
		params.add(new BasicNameValuePair("smspriority", String.valueOf(priority)));
		params.add(new BasicNameValuePair("smsid", String.valueOf(smsId)));
		// Returned as trimmed text, without the numeric check that sendSMS and getBalance apply.
		return post("/sendvoice", params);
	}

	public double getBalance() throws RemoteException {
		// Read as double because the balance may carry a fraction, e.g. "12.5".
		return toNumber(post("/balance", Lists.<NameValuePair>newArrayList())).doubleValue();
	}

	private String post(String path, List<NameValuePair> params) throws RemoteException {
		// Read on every call, so the property can be set after the client is created.
		String baseUrl = System.getProperty(URL_KEY);
		try {
			return StringUtils.trim(httpClientUtil.postData(baseUrl + path, params));
		} catch (Exception e) {
			// Any failure, checked or runtime, is wrapped with the full URL, so callers handle a
			// single exception type.
			throw new RemoteException("emay gateway error: " + baseUrl + path, e);
		}
	}

	private static Number toNumber(String result) throws RemoteException {
		// Accepts Java number literals such as "12" or "12.5" and rejects null or blank text, so
		// an empty answer is reported too.
		if (!NumberUtils.isCreatable(result)) {
			throw new RemoteException("emay gateway answered: " + result);
		}
		return NumberUtils.createNumber(result);
	}
}
