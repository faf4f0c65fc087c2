/*
 * Stand-in for the feedback server at http://api.example, which cannot be reached here: a local
 * HTTP server for POST /feedback with form fields. It keeps every form it receives (and prints it)
 * and answers {"rc":200,...} when the form holds feedback text, a device and a system version,
 * {"rc":400,...} naming what is missing otherwise.
 * Run by hand: java -cp target/classes example.api.FeedbackServer [port]
 */
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedbackServer {

    private static final String[] REQUIRED = {"content", "device", "os_version"};

    private final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = new FeedbackServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("feedback stand-in on 127.0.0.1:" + port
                + "; point a run at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }

    /**
     * Listens on localhost; port 0 takes a free port. Returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feedback", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The forms received so far, in order.
     */
    public List<Map<String, String>> forms() {
        synchronized (forms) {
            return new ArrayList<>(forms);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(read(exchange.getRequestBody()));
        forms.add(form);
        System.out.println("feedback form: " + form);
        List<String> missing = new ArrayList<>();
        for (String key : REQUIRED) {
            String value = form.get(key);
            if (value == null || value.trim().isEmpty()) {
                missing.add(key);
            }
        }
        int rc = missing.isEmpty() ? 200 : 400;
        String msg = missing.isEmpty() ? "feedback " + forms.size() + " received" : "missing " + String.join(",", missing);
        byte[] body = ("{\"rc\":" + rc + ",\"msg\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }
}
