/*
 * Property placeholder configurer that reads property files through a JallalorPropertiesPersister
 * and treats a missing property file as a warning instead of a startup failure.
 */
package jallalor.libs.spring.config;

import java.io.FileNotFoundException;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

import jallalor.libs.util.LoggerUtil;

public class JallalorPropertyPlaceholderConfigurer extends PropertySourcesPlaceholderConfigurer {
    /**
     * Installs the custom persister so every property file loaded by the parent class is read
     * through it.
     */
    public JallalorPropertyPlaceholderConfigurer() {
        this.setPropertiesPersister(new JallalorPropertiesPersister());
    }

    @Override
    public void postProcessBeanFactory(
                    ConfigurableListableBeanFactory beanFactory ) throws BeansException {
        try {
            super.postProcessBeanFactory(beanFactory);
        } catch (BeanInitializationException e) {
            // Only a missing file is tolerated: its message is logged and the bean factory keeps
            // starting up, while every other initialization error is rethrown unchanged.
            if (e.getCause() instanceof FileNotFoundException) {
                LoggerUtil.warn(e.getCause().getMessage() + ",skip the file. ");
            } else {
                throw e;
            }
        }
    }
}
