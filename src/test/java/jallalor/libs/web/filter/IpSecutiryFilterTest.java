package jallalor.libs.web.filter;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.Test;

public class IpSecutiryFilterTest {

	@Test
	public void listedIpsReachServletOthersGet403() throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("ipf").toString());
		// Port 0 lets Tomcat bind any free port; the real one is read back after start.
		tomcat.setPort(0);
		Context ctx = tomcat.addContext("", null);
		Tomcat.addServlet(ctx, "ok", new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
				resp.setStatus(200);
			}
		});
		ctx.addServletMappingDecoded("/*", "ok");
		FilterDef def = new FilterDef();
		def.setFilterName("ip");
		def.setFilterClass(IpSecutiryFilter.class.getName());
		def.addInitParameter("allowIps", "127.0.0.1;10.1.2.*");
		ctx.addFilterDef(def);
		FilterMap map = new FilterMap();
		map.setFilterName("ip");
		map.addURLPattern("/*");
		ctx.addFilterMap(map);
		// Tomcat creates its default connector only when getConnector is called; without it, start
		// would open no port.
		tomcat.getConnector();
		tomcat.start();
		try {
			int port = tomcat.getConnector().getLocalPort();
			assertEquals(200, get(port, null));
			assertEquals(200, get(port, "10.1.2.7, 10.9.9.9"));
			assertEquals(403, get(port, "10.9.9.9"));
			assertEquals(403, get(port, "10.1.3.1, 127.0.0.1"));
		} finally {
			// Stopping in finally releases the port and threads even when an assertion fails.
			tomcat.stop();
			tomcat.destroy();
		}
	}

	private int get(int port, String forwardedFor) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/x").openConnection();
		if (forwardedFor != null) {
			c.setRequestProperty("X-Forwarded-For", forwardedFor);
		}
		return c.getResponseCode();
	}
}
