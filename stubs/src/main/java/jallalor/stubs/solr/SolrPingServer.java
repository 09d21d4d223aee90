/*
 * Stand-in for a Solr 4 server as SolrResource (the system monitor) reaches it: HttpSolrServer.ping()
 * asks GET <solr URL>/admin/ping or <solr URL>/<core>/admin/ping with wt=javabin, and reads the
 * "status" entry of the answer. Cores are named when the server is made; /solr/admin/ping is
 * answered by the first one (Solr's default core), an unknown core gets 404 as in Solr.
 * Usage: java jallalor.stubs.solr.SolrPingServer PORT [CORE...]   (core collection1 when none given)
 */
package jallalor.stubs.solr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.solr.common.util.JavaBinCodec;
import org.apache.solr.common.util.NamedList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SolrPingServer {

    private static final String PING = "/admin/ping";

    private final HttpServer server;
    private final List<String> cores;

    public SolrPingServer(int port, String... cores) throws IOException {
        this.cores = cores.length == 0 ? Arrays.asList("collection1") : Arrays.asList(cores);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/solr/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // /solr/admin/ping -> default core, /solr/<core>/admin/ping -> that core
        String core = null;
        if (path.endsWith(PING)) {
            String rest = path.substring("/solr".length(), path.length() - PING.length());
            core = rest.isEmpty() ? cores.get(0) : rest.substring(1);
        }
        if (core == null || !cores.contains(core)) {
            byte[] body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            return;
        }
        NamedList<Object> rsp = new NamedList<Object>();
        rsp.add("status", "OK");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JavaBinCodec().marshal(rsp, out);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, out.size());
        try (OutputStream body = exchange.getResponseBody()) {
            out.writeTo(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SolrPingServer server = new SolrPingServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("solr ping stand-in on http://127.0.0.1:" + server.getPort() + "/solr, cores " + server.cores);
    }
}
