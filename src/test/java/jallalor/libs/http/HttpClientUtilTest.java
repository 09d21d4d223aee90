/*
 * Tests the HTTP command classes against an in-process JDK HttpServer that echoes each request. It
 * covers method, query and body encoding, decoding of gzip and declared charsets, 500 responses,
 * and the fallback when nothing is listening.
 */
package jallalor.libs.http;

import static org.junit.Assert.assertEquals;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jallalor.libs.http.hystrix.HttpDeleteCommand;
import jallalor.libs.http.hystrix.HttpGetCommand;
import jallalor.libs.http.hystrix.HttpPostCommand;
import jallalor.libs.http.hystrix.HttpPutCommand;

public class HttpClientUtilTest {
	private static HttpServer server;
	private static String base;
	private static final HttpClientUtil client = new HttpClientUtil();
	/**
	 * Chinese text and a space check form encoding: "中 文" must arrive as %E4%B8%AD+%E6%96%87.
	 */
	private static final List<NameValuePair> PARAMS = Arrays.<NameValuePair>asList(
			new BasicNameValuePair("q", "中 文"), new BasicNameValuePair("n", "1"));

	/** 回显 "中文|方法|query|body"：/gbk 用GBK，/latin1 声明ISO-8859-1却发UTF-8，/gzip 压缩，/error 返回500 */
	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, and base is read back from the bound address
		// after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// getRawQuery returns null when there is no query string, and string concatenation
			// writes that as "null".
			String echo = "中文|" + ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
					+ new String(ByteStreams.toByteArray(ex.getRequestBody()), "UTF-8");
			byte[] out = echo.getBytes(path.equals("/gbk") ? "GBK" : "UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset="
					+ (path.equals("/gbk") ? "GBK" : path.equals("/latin1") ? "ISO-8859-1" : "UTF-8"));
			if (path.equals("/gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				// Closing the gzip stream writes its trailer, so the bytes are taken only after
				// the try block.
				try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
					gz.write(out);
				}
				out = zipped.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// The length must be the final size, compressed where gzip applies, and the headers
			// must go out before the body is written.
			ex.sendResponseHeaders(path.equals("/error") ? 500 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void commandsReachServerWithMethodParamsAndBody() {
		assertEquals("中文|GET|q=%E4%B8%AD+%E6%96%87&n=1|", new HttpGetCommand(client, base + "/get", PARAMS).execute());
		// POST carries the params form-encoded in the body, PUT sends its string as is, and DELETE
		// sends no body.
		assertEquals("中文|POST|null|q=%E4%B8%AD+%E6%96%87&n=1", new HttpPostCommand(client, base + "/post", PARAMS).execute());
		assertEquals("中文|PUT|null|{\"a\":\"中\"}", new HttpPutCommand(client, base + "/put", "{\"a\":\"中\"}").execute());
		assertEquals("中文|DELETE|null|", new HttpDeleteCommand(client, base + "/delete").execute());
	}

	@Test
	public void answersAreDecodedAndErrorsKeepContent() {
		// All four answers must give the same text. That means gzip is undone, GBK is honoured,
		// the /latin1 body is still read as UTF-8 despite its label, and a 500 body is returned as
		// content.
		assertEquals("中文|GET|null|", new HttpGetCommand(client, base + "/gzip").execute());
		assertEquals("中文|GET|null|", new HttpGetCommand(client, base + "/gbk").execute());
		assertEquals("中文|GET|null|", new HttpGetCommand(client, base + "/latin1").execute());
		assertEquals("中文|GET|null|", new HttpGetCommand(client, base + "/error").execute());
	}

	@Test
	public void unreachableServerFallsBack() throws Exception {
		int port;
		// Binding port 0 and closing it at once yields a port with no listener, so the command
		// falls back to an empty string.
		try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		assertEquals("", new HttpGetCommand(client, "http://127.0.0.1:" + port + "/gone").execute());
	}
}
