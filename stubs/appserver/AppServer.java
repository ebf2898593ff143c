/*
 * Stand-in for the game's app server (the payload and in-app URLs that AmbAppServerRequest posts to),
 * on the JDK's HTTP server at 127.0.0.1 on a free port. /payload issues a developer payload for a
 * product_id; /inapp grants a purchase (its JSON in "purchase", and "signature") once per purchase
 * token and asks for it to be consumed; a purchase granted before gets status 409 and a message.
 * Each request is kept in received as "path userAgent body".
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Set<String> granted = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/payload", exchange -> handle(exchange, true));
        server.createContext("/inapp", exchange -> handle(exchange, false));
        server.start();
    }

    public String payloadUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/payload";
    }

    public String inAppUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/inapp";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, boolean payload) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(exchange.getHttpContext().getPath() + " " + exchange.getRequestHeaders().getFirst("User-Agent")
                + " " + body);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject answer;
        try {
            answer = payload ? payload(form) : inApp(form);
        } catch (JSONException e) {
            answer = new JSONObject(Map.of("status", 400, "message", "bad purchase: " + e.getMessage()));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject payload(Map<String, String> form) {
        if (!form.containsKey("product_id") || form.get("product_id").isEmpty()) {
            return new JSONObject(Map.of("status", 400, "message", "product_id missing"));
        }
        return new JSONObject(Map.of("status", 200, "payload", UUID.randomUUID().toString()));
    }

    private JSONObject inApp(Map<String, String> form) throws JSONException {
        JSONObject purchase = new JSONObject(form.getOrDefault("purchase", "{}"));
        String token = purchase.optString("purchaseToken");
        if (token.isEmpty() || form.getOrDefault("signature", "").isEmpty()) {
            return new JSONObject(Map.of("status", 400, "message", "purchase or signature missing"));
        }
        if (!granted.add(token)) {
            return new JSONObject(Map.of("status", 409, "message", "purchase already granted", "consume", true));
        }
        JSONObject entity = new JSONObject(Map.of("productId", purchase.optString("productId"),
                "orderId", purchase.optString("orderId")));
        return new JSONObject(Map.of("status", 200, "entity", entity, "consume", true));
    }
}
