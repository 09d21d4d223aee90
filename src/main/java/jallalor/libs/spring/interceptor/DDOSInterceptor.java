/*
 * Per-client-IP request counter for Spring MVC: each request increments a Redis key built from the
 * client IP, and once that count passes max the request is refused with an AccessException. The
 * key's expiry is set only on its first increment, so the window runs from that first request and
 * does not slide.
 */
package jallalor.libs.spring.interceptor;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.expression.AccessException;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import jallalor.libs.util.NetworkUtil;
import jallalor.redis.JallalorRedisTemplate;

/**
 * 基于IP的请求计数PreHandleInterceptor，项目中使用Redis进行计数
 * 
 * 
 */
public class DDOSInterceptor extends HandlerInterceptorAdapter {

    /**
     * Starts true, so counting stays off until setClose(false) is called.
     */
    private boolean     close             = true;

    @Resource
    private JallalorRedisTemplate jallalorRedisTemplate;

    private int         max               = 20000;
    private int         durationInSecond  = 10;

    public static final String  IP_DDOS   = "ipddos_";

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        if (close) {
            // 关闭状态
            return true;
        }

        String ip = NetworkUtil.getClientIP(request, false);

        // 字符串拼接
        String key = IP_DDOS + ip;

        // Example with the defaults: the first request gets count 1 and starts a 10-second expiry,
        // and the 20001st request inside those 10 seconds throws. Counting starts again from 1
        // once Redis drops the key.
        long count = jallalorRedisTemplate.incr(key);

        // http访问超频
        if (count > max) {
            throw new AccessException("access too frequently with ip: " + StringUtils.defaultString(ip));
        }

        // 是第一次，则设置key过期时间
        if (count == 1) {
            jallalorRedisTemplate.expire(key, durationInSecond);
        }

        return true;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public void setJallalorRedisTemplate(JallalorRedisTemplate jallalorRedisTemplate) {
        this.jallalorRedisTemplate = jallalorRedisTemplate;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

}
