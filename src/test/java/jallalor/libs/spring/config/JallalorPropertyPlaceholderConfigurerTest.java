/*
 * Checks JallalorPropertyPlaceholderConfigurer by loading a UTF-8 properties file into a fresh
 * GenericApplicationContext and resolving ${jppc.greeting} into a StringBuilder bean. dir() writes
 * a new temporary directory for each test. greeting() then registers the configurer, refreshes the
 * context, reads the bean and closes the context, so each call is isolated.
 */
package jallalor.libs.spring.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class JallalorPropertyPlaceholderConfigurerTest {

    private File dir() throws Exception {
        File dir = Files.createTempDirectory("jppc").toFile();
        // Written as UTF-8 bytes so the test shows the value is not read as ISO-8859-1, the
        // default encoding for properties streams.
        Files.write(new File(dir, "app.properties").toPath(), "jppc.greeting=你好，世界\n".getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    private String greeting(Resource... locations) {
        JallalorPropertyPlaceholderConfigurer configurer = new JallalorPropertyPlaceholderConfigurer();
        configurer.setLocations(locations);
        GenericApplicationContext ctx = new GenericApplicationContext();
        // As a registered bean it runs as a BeanFactoryPostProcessor during refresh, before the
        // greeting bean is created.
        ctx.registerBean(JallalorPropertyPlaceholderConfigurer.class, () -> configurer);
        ctx.registerBeanDefinition("greeting", BeanDefinitionBuilder.genericBeanDefinition(StringBuilder.class)
                        .addConstructorArgValue("${jppc.greeting}").getBeanDefinition());
        ctx.refresh();
        try {
            return ctx.getBean("greeting").toString();
        } finally {
            // Closing in finally releases the context even when getBean fails.
            ctx.close();
        }
    }

    @Test
    public void utf8ValueReachesBean() throws Exception {
        assertEquals("你好，世界", greeting(new FileSystemResource(new File(dir(), "app.properties"))));
    }

    @Test
    public void missingFileDoesNotStopTheContext() throws Exception {
        File dir = dir();
        // With one location missing, the test expects no failure, but the placeholder stays
        // unresolved even though app.properties exists.
        assertEquals("${jppc.greeting}", greeting(new FileSystemResource(new File(dir, "app.properties")),
                new FileSystemResource(new File(dir, "none.properties"))));
    }

    @Test(expected = BeanInitializationException.class)
    public void unreadableLocationStopsTheContext() throws Exception {
        // A directory cannot be read as a properties file; the test expects refresh to fail with
        // BeanInitializationException.
        greeting(new FileSystemResource(dir()));
    }
}
