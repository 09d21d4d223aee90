/*
 * Renders a FreeMarker template held in a string against a data map and returns the output as
 * text. Each call builds its own Configuration and in-memory loader, stores the template under one
 * fixed key and loads it back by that key. Nothing is cached between calls, and parse or render
 * errors propagate to the caller.
 */
package jallalor.libs.util;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringWriter;
import java.util.Map;

public class FreeMarkerUtil {
	
	private static String TEMPLATE_KEY = "template_key";
	
    public static String process(String templateStr, Map<String, Object> data) throws Exception{
        Configuration cfg = new Configuration();
        
        StringTemplateLoader stringTemplateLoader = new StringTemplateLoader();
        stringTemplateLoader.putTemplate(TEMPLATE_KEY, templateStr);

        cfg.setTemplateLoader(stringTemplateLoader);
        Template t = cfg.getTemplate(TEMPLATE_KEY);
        
        StringWriter stringWriter = new StringWriter();
        t.process(data, stringWriter);
        stringWriter.close();
        return stringWriter.toString();
    }
	
}
