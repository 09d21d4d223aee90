/*
 * Makes Spring decode property files read from byte streams as UTF-8, in place of the ISO-8859-1
 * that Properties.load(InputStream) uses; loads that already take a reader are unchanged.
 */
package jallalor.libs.spring.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.springframework.util.DefaultPropertiesPersister;

/**
 * 以UTF-8读取properties文件
 */
public class JallalorPropertiesPersister extends DefaultPropertiesPersister {

    @Override
    public void load(Properties props, InputStream is) throws IOException {
        load(props, new InputStreamReader(is, StandardCharsets.UTF_8));
    }
}
