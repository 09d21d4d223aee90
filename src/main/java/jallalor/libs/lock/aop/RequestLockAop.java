/*
 * Wraps methods marked @RequestLock so that only one call with the same method signature and
 * request id runs at a time, using a Redis key as the lock. invoke builds the id from @RequestId
 * parameters, and lockRequest claims the key with setnx or throws RequestLockException. The target
 * then runs, and unlockRequest deletes the key in a finally block. keyOfRequestLock builds keys
 * from appNameSpace, so instances meant to share locks must use the same namespace.
 */
package jallalor.libs.lock.aop;

import java.lang.annotation.Annotation;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.aop.support.AopUtils;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;
import redis.clients.jedis.exceptions.JedisConnectionException;

import jallalor.framework.dao.util.BaseUtils;
import jallalor.libs.lock.annotation.RequestId;
import jallalor.libs.lock.annotation.RequestLock;
import jallalor.libs.lock.exception.RequestLockException;
import jallalor.libs.support.RedisKeys;
import jallalor.redis.JallalorRedisExecutor;
import jallalor.redis.JallalorRedisRunner;
import jallalor.redis.JallalorRedisTemplate;

/**
 * 在方法中带有@RequestLock的，认为是需要锁具体方法的，那么在参数中会用@RequestId来标注请求Id，那么可以锁定某方法同一时间内，同一请求只执行一次，保证幂等
 */
@Component
@Aspect
public class RequestLockAop {
	@Resource
	private JallalorRedisTemplate jallalorRedisTemplate;

	/**
	 * Prefix for every lock key; changing it while locks are held means old and new keys no longer
	 * match.
	 */
	private String appNameSpace = "jallalor";

	/**
	 * RequestLock注解所拦截的方法，会被包装起来，实现锁的逻辑
	 *
	 * @param pjp 拦截方法的上下文
	 * @param lock RequestLock注解
	 */
	//拦截带有RequestLock的注解方法，并获取其注解
	@Around(value = "@annotation(lock)")
	public Object invoke(ProceedingJoinPoint pjp, RequestLock lock) throws Throwable {
		MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
		//获取请求名字，用该方法的签名简写即可推断请求
		String requestName = methodSignature.toShortString();
		// Parts from several @RequestId parameters are joined with no separator, so ids 12 and 3
		// give "123". With no annotated parameter, the id is empty and every call of the method
		// competes for one key.
		StringBuilder requestId = new StringBuilder();
		// 接口代理时取实现类的方法，其参数上才有@RequestId
		Annotation[][] annotations = AopUtils.getMostSpecificMethod(methodSignature.getMethod(), pjp.getTarget().getClass()).getParameterAnnotations();
		if (annotations.length > 0) {
			for (int i = 0; i < annotations.length; i++) {
				for (Annotation annotation : annotations[i]) {
					if (annotation.annotationType().equals(RequestId.class)) {
						RequestId requestIdAnnotation = (RequestId) annotation;
						// Index i lines up a parameter's annotations with its runtime argument.
						Object arg = pjp.getArgs()[i];
						String idField = requestIdAnnotation.idField();
						// The cast selects String.valueOf(Object), so a null argument or property
						// becomes "null"; a blank idField uses the argument itself.
						requestId.append(StringUtils.isNotBlank(idField) ? String.valueOf((Object) BaseUtils.getProperty(arg, idField)) : String.valueOf(arg));
					}
				}
			}
		}
		// 加锁失败时不能释放别的请求持有的锁
		lockRequest(requestName, requestId.toString());
		try {
			return pjp.proceed();
		} finally {
			unlockRequest(requestName, requestId.toString());
		}
	}

	private void lockRequest(String requestName, String requestId) {
		final String key = keyOfRequestLock(requestName, requestId);
		// setnx 成功即拿到锁，密匙1秒后过期
		boolean requestResult = new JallalorRedisExecutor().exe(new JallalorRedisRunner<Boolean>() {
			@Override
			public Boolean process(Jedis jedis) throws JedisConnectionException {
				Pipeline pipeline = jedis.pipelined();
				Response<Long> res = pipeline.setnx(key, "1");
				pipeline.expire(key, 1);
				pipeline.sync();
				// setnx answers 1 only when the key did not already exist, so any other reply
				// means another call holds the lock.
				return Objects.equals(res.get(), 1L);
			}
		}, jallalorRedisTemplate);
		if (!requestResult) {
			throw new RequestLockException("request locked: " + requestName + "(" + requestId + ")");
		}
	}

	private void unlockRequest(String requestName, String requestId) {
		// Reached only after lockRequest succeeded, and runs whether the target returned or threw.
		jallalorRedisTemplate.del(keyOfRequestLock(requestName, requestId));
	}

	private String keyOfRequestLock(String requestName, String requestId) {
		return RedisKeys.format(appNameSpace, new Object[]{"reqLocks", requestName, "reqs", requestId});
	}

	public JallalorRedisTemplate getJallalorRedisTemplate() {
		return jallalorRedisTemplate;
	}

	public void setJallalorRedisTemplate(JallalorRedisTemplate jallalorRedisTemplate) {
		this.jallalorRedisTemplate = jallalorRedisTemplate;
	}

	public String getAppNameSpace() {
		return appNameSpace;
	}

	public void setAppNameSpace(String appNameSpace) {
		this.appNameSpace = appNameSpace;
	}

}
