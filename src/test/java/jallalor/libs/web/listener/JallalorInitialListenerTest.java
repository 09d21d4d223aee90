/*
 * Reserves a free port, starts Tomcat on it with JallalorInitialListener registered, and checks
 * that the listener wrote that port, as a string, to the system property HTTP_CONTAINER_PORT_KEY.
 * The property is cleared before start, so a value left over from earlier cannot satisfy the
 * assertion.
 */
package jallalor.libs.web.listener;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

public class JallalorInitialListenerTest {

	@Test
	public void startSetsContainerHttpPort() throws Exception {
		int port;
		// A fixed port number is needed because the assertion compares against it; the socket is
		// closed so Tomcat can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("jil").toString());
		tomcat.setPort(port);
		Context ctx = tomcat.addContext("", null);
		ctx.addParameter("webAppRootKey", "jallalorInitialListenerTest.root");
		ctx.addApplicationListener(JallalorInitialListener.class.getName());
		tomcat.getConnector();
		System.clearProperty(JallalorInitialListener.HTTP_CONTAINER_PORT_KEY);
		tomcat.start();
		try {
			assertEquals(String.valueOf(port), System.getProperty(JallalorInitialListener.HTTP_CONTAINER_PORT_KEY));
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
