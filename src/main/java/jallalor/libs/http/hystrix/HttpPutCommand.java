/*
 * Sends a JSON body with HTTP PUT as a Hystrix command and returns the result text from
 * putDetailData, or an empty string on failure. Unlike the other commands, it builds the request
 * entity itself instead of passing name-value parameters.
 */
package jallalor.libs.http.hystrix;

import com.google.common.base.Charsets;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolProperties;

import org.apache.http.entity.StringEntity;

import jallalor.libs.http.HttpClientUtil;
import jallalor.libs.http.meta.ApplicationType;

public class HttpPutCommand extends HystrixCommand<String> {
	private HttpClientUtil httpClientUtil;
	private String url;
	private String body;

	public HttpPutCommand(HttpClientUtil httpClientUtil, String url, String body) {
		super(
				Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey(httpClientUtil.toString())) //
						.andCommandKey(HystrixCommandKey.Factory.asKey("PUT_"+url)) //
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
		this.body = body;
	}

	@Override
	protected String run() throws Exception {
		// Encoded as UTF-8 whatever the platform default charset is.
		StringEntity entity = new StringEntity(body, Charsets.UTF_8);
		// Replaces the plain-text content type that this StringEntity constructor assigns with the
		// JSON type from ApplicationType.
		entity.setContentType(ApplicationType.JSON.val());
		// putDetailData returns an object carrying more than the body; only the string from
		// getResult is passed back to the caller.
		return this.httpClientUtil.putDetailData(url, entity).getResult();
	}

	@Override
	protected String getFallback() {
		return "";
	}
}
