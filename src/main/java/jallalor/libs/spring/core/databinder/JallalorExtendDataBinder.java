package jallalor.libs.spring.core.databinder;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.web.bind.ServletRequestDataBinder;

/**
 * we can use this to build your own data binder to do something eg. decript or
 * translate in your way.
 * 
 * REMIND: you should note the different with the default handler
 * 
 */
public interface JallalorExtendDataBinder {

    /**
     * convert bind property here.
     * 
     * @param placeholder
     *            : the default property placeholder, you can add your extend
     *            values with the property placehoder and return
     */
    void doExtendBind( MutablePropertyValues placeholder, ServletRequestDataBinder binder );
}
