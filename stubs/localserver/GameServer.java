// Stand-in for the game's account and pay servers (a game's servers are not rebuilt). It answers
// the two requests the app makes, form-encoded POSTs, with JSON: the session check
// (".../login.php": sid -> uid computed from the sid) and order creation
// ("/order/create-order-v1.php": productId and price -> order id and a signature over the order).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer implements HttpHandler {
    private final AtomicInteger orders = new AtomicInteger();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        try {
            if (path.endsWith("/login.php")) {
                String sid = form.get("sid");
                if (sid == null || sid.isEmpty()) {
                    answer.put("code", 1).put("msg", "invalid sid");
                } else {
                    answer.put("code", 0).put("uid", "u" + md5(sid).substring(0, 12));
                }
            } else if (path.endsWith("/order/create-order-v1.php")) {
                String productId = form.get("productId");
                String price = form.get("price");
                if (productId == null || productId.isEmpty() || price == null || !price.matches("\\d+(\\.\\d+)?")) {
                    answer.put("code", 2).put("msg", "invalid order");
                } else {
                    String orderId = "PG" + System.currentTimeMillis() + orders.incrementAndGet();
                    answer.put("code", 0).put("orderId", orderId).put("amount", price)
                            .put("sign", md5(orderId + "&" + price + "&" + productId));
                }
            } else {
                send(exchange, 404, "not found");
                return;
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
            return;
        }
        send(exchange, 200, answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
