/*
 * Runs an HTTP GET with optional name-value parameters as a Hystrix command, handing them to
 * HttpClientUtil.getData on a pool thread. The group key is the client's toString, and Hystrix
 * also uses it as the thread-pool name. GET, POST, PUT and DELETE commands built on the same
 * client therefore share one pool, whose core size is that client's getMaxConnection.
 */
package jallalor.libs.http.hystrix;

import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolProperties;

import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;

import jallalor.libs.http.HttpClientUtil;

public class HttpGetCommand extends HystrixCommand<String> {
	private HttpClientUtil httpClientUtil;
	private String url;
	/**
	 * Package-visible, unlike the other fields; the list is stored as given and passed to getData
	 * unchanged, including null.
	 */
	List<NameValuePair> paramList;

	public HttpGetCommand(HttpClientUtil httpClientUtil, String url) {
		// Sends no parameters, using the shared empty list.
		this(httpClientUtil, url, Collections.EMPTY_LIST);
	}

	public HttpGetCommand(HttpClientUtil httpClientUtil, String url, List<NameValuePair> paramList) {
		super(
				Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey(httpClientUtil.toString())) //
						.andCommandKey(HystrixCommandKey.Factory.asKey("GET_"+url)) //
						//不用再配置HystrixThreadPoolKey，使用GroupKey中的名字当作name
						.andCommandPropertiesDefaults(HystrixCommandProperties.Setter()
								.withCircuitBreakerRequestVolumeThreshold(20)// 统计窗口内至少20个请求，熔断才发挥起作用
								.withCircuitBreakerSleepWindowInMilliseconds(30000)// 断路器中断请求 30 秒后会重新尝试请求远程资源，如果还是失败，重新进入中断状态 30 秒，如果成功，闭合断路器
								.withCircuitBreakerErrorThresholdPercentage(50)// 错误率
								.withExecutionTimeoutEnabled(false))//关闭run方法超时
						.andThreadPoolPropertiesDefaults(HystrixThreadPoolProperties.Setter().withCoreSize(httpClientUtil.getMaxConnection()))//
		);
		this.httpClientUtil = httpClientUtil;
		this.url = url;
		this.paramList = paramList;
	}

	@Override
	protected String run() throws Exception {
		return this.httpClientUtil.getData(url, paramList);
	}

	@Override
	protected String getFallback() {
		// Empty result on every failure path, matching the other commands.
		return "";
	}
}
