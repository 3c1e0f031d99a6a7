package local.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the TorsaTo server (sign-in and billing), which is not rebuilt here: a plain HTTP
 * server on loopback at the settings' server_url, answering the JSON that TorsaTo posts.
 * <ul>
 * <li>/login accepts a user with a uid and answers the TorsaTo user; one without is refused.</li>
 * <li>/balance answers the balance of a user with an openId (0 unless set); without one, an
 * error.</li>
 * <li>/pay answers unpaid unless a test's own call set it paid.</li>
 * <li>/stat keeps the stats it receives.</li>
 * </ul>
 */
public class SdkServer {
    public final List<JSONObject> stats = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final HttpServer server;
    private volatile int balance = 0;
    private volatile boolean paid = false;

    public SdkServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    byte[] answer = answer(exchange.getRequestURI().getPath(), new JSONObject(read(exchange.getRequestBody())))
                            .toString().getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, answer.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(answer);
                    }
                } catch (Exception e) {
                    exchange.sendResponseHeaders(400, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        JSONObject answer = new JSONObject();
        if ("/login".equals(path)) {
            String uid = request.optString("uid");
            if (uid.isEmpty()) {
                return answer.put("ret", 1).put("msg", "no uid");
            }
            return answer.put("ret", 0).put("uid", request.optString("ccn") + "_" + uid)
                    .put("username", request.optString("username")).put("token", UUID.randomUUID().toString());
        }
        if ("/balance".equals(path)) {
            if (request.optString("openId").isEmpty()) {
                return answer.put("ret", 1001).put("msg", "no openId");
            }
            return answer.put("ret", 0).put("balance", balance);
        }
        if ("/pay".equals(path)) {
            return paid ? answer.put("result", true) : answer.put("result", false).put("msg", "unpaid");
        }
        if ("/stat".equals(path)) {
            stats.add(request);
            return answer.put("ret", 0);
        }
        throw new IllegalArgumentException(path);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }
}
