/*
 * Stand-in for the two SMS providers' HTTP gateways that SMSEMayClient and SMSYxClient call (the
 * providers can't be had). One server, two path prefixes:
 *   EMay: POST /emay/sendsms (phone, message, addserial, smspriority) -> 0 sent, a negative code refused;
 *         POST /emay/sendvoice (phone, message, addserial, charset, smspriority, smsid) -> smsid;
 *         POST /emay/balance -> balance left.
 *   Yx:   POST /yx/send (phone, content) -> new message id above 0, or 0 refused; POST /yx/balance.
 * It keeps every message it takes; each provider's balance is the starting balance less one per message
 * (one per phone when several are joined by ','), and a message is refused once the balance is spent.
 * Usage: java jallalor.stubs.sms.SmsGatewayServer PORT [STARTING_BALANCE]   (100 when not given)
 */
package jallalor.stubs.sms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SmsGatewayServer {

    /** A message the gateway took. */
    public static class Message {
        public final String provider;
        public final String phone;
        public final String text;
        public final String id;

        Message(String provider, String phone, String text, String id) {
            this.provider = provider;
            this.phone = phone;
            this.text = text;
            this.id = id;
        }
    }

    private final HttpServer server;
    private final int startingBalance;
    private final List<Message> messages = new ArrayList<Message>();
    private long lastYxId;

    public SmsGatewayServer(int port, int startingBalance) throws IOException {
        this.startingBalance = startingBalance;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/emay/", this::handle);
        server.createContext("/yx/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Message> getMessages() {
        return new ArrayList<Message>(messages);
    }

    private synchronized int balance(String provider) {
        int sent = 0;
        for (Message m : messages) {
            if (m.provider.equals(provider)) {
                sent++;
            }
        }
        return startingBalance - sent;
    }

    /** Keeps one message per phone; false (nothing kept) when a field is missing or the balance is short. */
    private synchronized boolean take(String provider, String phones, String text, String id) {
        if (phones == null || phones.isEmpty() || text == null || text.isEmpty()) {
            return false;
        }
        String[] list = phones.split(",");
        if (balance(provider) < list.length) {
            return false;
        }
        for (String phone : list) {
            messages.add(new Message(provider, phone, text, id));
        }
        return true;
    }

    private String answer(String path, Map<String, String> form) {
        switch (path) {
        case "/emay/sendsms":
            return take("emay", form.get("phone"), form.get("message"), null) ? "0" : "-1";
        case "/emay/sendvoice":
            String smsId = form.get("smsid");
            if (smsId == null || smsId.isEmpty()) {
                return "-1";
            }
            return take("emay", form.get("phone"), form.get("message"), smsId) ? smsId : "-1";
        case "/emay/balance":
            return String.valueOf(balance("emay"));
        case "/yx/send":
            synchronized (this) {
                String id = String.valueOf(lastYxId + 1);
                if (!take("yx", form.get("phone"), form.get("content"), id)) {
                    return "0";
                }
                lastYxId++;
                return id;
            }
        case "/yx/balance":
            return String.valueOf(balance("yx"));
        default:
            return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String result = "POST".equals(exchange.getRequestMethod())
                ? answer(exchange.getRequestURI().getPath(), readForm(exchange.getRequestBody()))
                : null;
        byte[] body = (result == null ? "not found" : result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(result == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (NameValuePair pair : URLEncodedUtils.parse(EntityUtils.toString(new InputStreamEntity(in), StandardCharsets.UTF_8),
                StandardCharsets.UTF_8)) {
            form.put(pair.getName(), pair.getValue());
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        SmsGatewayServer server = new SmsGatewayServer(Integer.parseInt(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 100);
        System.out.println("SMS gateway stand-in on http://127.0.0.1:" + server.getPort()
                + " (/emay, /yx), starting balance " + server.startingBalance);
    }
}
