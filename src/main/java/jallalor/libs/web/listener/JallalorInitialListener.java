/*
 * Runs Spring's web-app-root setup on startup, then publishes the HTTP container port from
 * ServerUtil as the system property server.connector.http.port.
 */
package jallalor.libs.web.listener;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;
import org.springframework.web.util.WebAppRootListener;

import jallalor.libs.util.ServerUtil;

public class JallalorInitialListener extends WebAppRootListener {

	Logger LOGGER = Logger.getLogger(JallalorInitialListener.class);

	public static final String HTTP_CONTAINER_PORT_KEY = "server.connector.http.port";

	@Override
	public void contextInitialized(ServletContextEvent event) {
		try{
			// An IllegalStateException from the root setup is only logged, so the port property is
			// still set afterwards.
			super.contextInitialized(event);
		}catch (IllegalStateException e){
			LOGGER.warn("setWebAppRootSystemProperty error",e);
		}
		initialSysProperties();
	}

	private void initialSysProperties(){
		System.setProperty(HTTP_CONTAINER_PORT_KEY,ServerUtil.getHttpContainerPort());
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		super.contextDestroyed(event);
	}
}
