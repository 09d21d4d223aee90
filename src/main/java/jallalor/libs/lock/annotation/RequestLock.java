package jallalor.libs.lock.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 通过这个注解，可以标注某方法的请求像加锁一样，同一时间内，只有一个相同请求进入执行<br>
 * <p/>
 * 请求执行结束后，无论成功与否，锁都会随之释放掉；Redis密匙本身也会在过期时间后自动失效
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestLock {
}
