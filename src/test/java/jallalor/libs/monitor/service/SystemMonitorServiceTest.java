/*
 * Writes monitor-resource-config.xml into the test classpath root, runs
 * SystemMonitorService.monitor(), and checks the per-type map of results it returns. Reachable
 * resources show "OK", and the others show "FAIL|...".
 */
package jallalor.libs.monitor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import jallalor.stubs.solr.SolrPingServer;

public class SystemMonitorServiceTest {

	/** monitor() reads this name from the first classpath root, which is target/test-classes under test */
	public static final File CONFIG = new File(SystemMonitorService.class.getResource("/").getPath(),
			"monitor-resource-config.xml");

	public static final String REDIS = "<Resources type=\"redis\"><Resource host=\""
			+ System.getProperty("redis.host", "127.0.0.1") + "\" port=\"" + System.getProperty("redis.port", "6379")
			+ "\"/></Resources>";

	private SolrPingServer solr;

	public static void writeConfig(String resources) throws Exception {
		// Wraps the given Resources elements in a single SystemResources root and overwrites any
		// earlier file.
		Files.write(CONFIG.toPath(), ("<SystemResources>" + resources + "</SystemResources>")
				.getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void tearDown() {
		if (solr != null) {
			solr.stop();
		}
		// Deleting the file keeps one test's config from leaking into the next.
		CONFIG.delete();
	}

	@Test
	public void monitorChecksEachResourceOfTheConfig() throws Exception {
		// A Solr stub on a free port serving core1. The nocore entry below must therefore fail.
		solr = new SolrPingServer(0, "core1");
		String solrUrl = "http://127.0.0.1:" + solr.getPort() + "/solr";
		int closedPort;
		// The port is freed at once, so the MySQL check cannot connect.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		writeConfig(REDIS + "<Resources type=\"solr\"><Resource host=\"" + solrUrl + "\" coreName=\"core1\"/>"
				+ "<Resource host=\"" + solrUrl + "\" coreName=\"nocore\"/></Resources>"
				+ "<Resources type=\"mysql\"><Resource host=\"127.0.0.1\" port=\"" + closedPort
				+ "\" database=\"monitor\" userName=\"u\" password=\"p\"/></Resources>");

		Map<String, Map<String, String>> rst = SystemMonitorService.monitor();

		// Keys are host:port for Redis, url/core for Solr and host/database for MySQL.
		assertEquals("OK", rst.get("redis").get(System.getProperty("redis.host", "127.0.0.1") + ":" + System.getProperty("redis.port", "6379")));
		assertEquals("OK", rst.get("solr").get(solrUrl + "/core1"));
		assertTrue(rst.get("solr").get(solrUrl + "/nocore").startsWith("FAIL|"));
		assertTrue(rst.get("mysql").get("127.0.0.1/monitor").startsWith("FAIL|"));
		// One entry for each resource type in the config.
		assertEquals(3, rst.size());
	}

	@Test
	public void unknownTypeOrNoConfigGivesEmptyMap() throws Exception {
		// An unknown type empties the whole result, even with a valid Redis entry beside it.
		writeConfig("<Resources type=\"mongo\"><Resource host=\"127.0.0.1\"/></Resources>" + REDIS);
		assertTrue(SystemMonitorService.monitor().isEmpty());
		CONFIG.delete();
		assertTrue(SystemMonitorService.monitor().isEmpty());
	}
}
