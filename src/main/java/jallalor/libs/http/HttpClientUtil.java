/*
 * Wraps one pooled Apache HttpClient, built in the constructor and shared by every call on the
 * instance. GET and DELETE append the parameters as a UTF-8 query string, while POST sends them as
 * a URL-encoded form. The entity variants post or put a body the caller builds. All of them go
 * through execute, which hands the response to HttpCommonUtil.parseHttpResponse and closes it.
 */
package jallalor.libs.http;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import jallalor.libs.http.meta.HttpResult;

/**
 * 基于连接池的http客户端，hystrix命令通过它发出请求
 */
public class HttpClientUtil {
	/**
	 * Used both as the total limit and as the limit per route, so a single host may take all 50
	 * connections.
	 */
	private static final int MAX_CONNECTION = 50;
	/**
	 * Applied to the connect timeout, the wait for a pooled connection and the socket read timeout
	 * alike, so a slow call can block for several of these 10 s spans in a row.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	private final CloseableHttpClient httpClient;

	public HttpClientUtil() {
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
		connectionManager.setMaxTotal(MAX_CONNECTION);
		connectionManager.setDefaultMaxPerRoute(MAX_CONNECTION);
		RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
				.setConnectionRequestTimeout(TIMEOUT_MILLIS).setSocketTimeout(TIMEOUT_MILLIS).build();
		httpClient = HttpClients.custom().setConnectionManager(connectionManager)
				.setDefaultRequestConfig(requestConfig).build();
	}

	/**
	 * 连接池大小，hystrix线程池使用同样大小
	 */
	public int getMaxConnection() {
		return MAX_CONNECTION;
	}

	public String getData(String url, List<NameValuePair> params) throws IOException {
		return execute(new HttpGet(withQuery(url, params)), url).getResult();
	}

	public String postData(String url, List<NameValuePair> params) throws IOException {
		// A null parameter list is sent as an empty form body.
		List<NameValuePair> formParams = params == null ? Collections.<NameValuePair>emptyList() : params;
		return postDetailData(url, new UrlEncodedFormEntity(formParams, Charsets.UTF_8)).getResult();
	}

	public String deleteData(String url, List<NameValuePair> params) throws IOException {
		return execute(new HttpDelete(withQuery(url, params)), url).getResult();
	}

	public HttpResult postDetailData(String url, HttpEntity entity) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post, url);
	}

	public HttpResult putDetailData(String url, HttpEntity entity) throws IOException {
		HttpPut put = new HttpPut(url);
		put.setEntity(entity);
		return execute(put, url);
	}

	private HttpResult execute(HttpUriRequest request, String url) throws IOException {
		// try-with-resources closes the response after parsing, which gives its connection back to
		// the pool; the body must be fully read inside this block.
		try (CloseableHttpResponse response = httpClient.execute(request)) {
			return HttpCommonUtil.parseHttpResponse(response, null, url);
		}
	}

	private static String withQuery(String url, List<NameValuePair> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		// Uses & when the URL already has a query, e.g. /p?a=1 with b=2 gives /p?a=1&b=2, and
		// otherwise ?; a null or empty list leaves the URL as it is.
		return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, Charsets.UTF_8);
	}
}
