/* Stand-in for the jallalor framework dao utils: bean property read through Spring's BeanWrapper. */
package jallalor.framework.dao.util;

import org.springframework.beans.PropertyAccessorFactory;

public class BaseUtils {

    @SuppressWarnings("unchecked")
    public static <T> T getProperty(Object bean, String name) {
        return (T) PropertyAccessorFactory.forBeanPropertyAccess(bean).getPropertyValue(name);
    }
}
