package jallalor.libs.lock.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 通过这个注解，可以标注唯一请求的标志<br>
 * <p/>
 * 使用了此注解的方法，必须标注RequestLock注解，否则RequestId无效
 */
//请求Id注解元素只能放到参数上
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestId {
	/**
	 * 请求Id的字段名称，如果是基本类型，传入空字符串<br>
	 * 字段名称必须有getter方法，而且修饰符为public
	 * @return id 请求Id名称
	 */
	String idField() default "";
}
