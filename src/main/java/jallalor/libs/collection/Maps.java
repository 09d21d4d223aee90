/*
 * Flattens a bean into a map from property names to String.valueOf text, and rebuilds a bean from
 * such a map, both through a Spring BeanWrapper. fromMap relies on the wrapper's type conversion
 * to turn each text back into the property's type, so a value that can't be converted fails the
 * whole call.
 */
package jallalor.libs.collection;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * JavaBean与字符串Map互转，用于Redis的hash
 */
public class Maps {

    /**
     * bean中非空的可读写属性转为字符串
     */
    public static Map<String, String> toMap(Object bean) {
        Map<String, String> map = new HashMap<String, String>();
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        for (PropertyDescriptor descriptor : wrapper.getPropertyDescriptors()) {
            String name = descriptor.getName();
            // Requiring a setter as well drops read-only properties such as class, so only values
            // that fromMap can set again end up in the map.
            if (wrapper.isReadableProperty(name) && wrapper.isWritableProperty(name)) {
                Object value = wrapper.getPropertyValue(name);
                if (value != null) {
                    map.put(name, String.valueOf(value));
                }
            }
        }
        return map;
    }

    /**
     * 由字符串Map生成bean，map中没有的属性保持为空
     */
    public static <T> T fromMap(Map<String, String> map, Class<T> clazz) {
        T bean = BeanUtils.instantiateClass(clazz);
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Keys that name no writable property are skipped silently instead of failing.
                if (wrapper.isWritableProperty(entry.getKey())) {
                    wrapper.setPropertyValue(entry.getKey(), entry.getValue());
                }
            }
        }
        return bean;
    }
}
