/*
 * Stand-in for the crash-report server (the app's URL ".../pb/async"), which cannot be reached
 * from here. It reads each posted UniPacket, keeps it, and answers with a response packet
 * (result 0 and its time). A post with an "attach" query is an attachment: it is kept only when
 * its signature, recomputed here from the secret key of its secret id, matches and is in time;
 * else it is refused with 403.
 */
package localserver;

import com.dravovik.crashsight.crashreport.common.info.SightPkg;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers crash-report posts on the loopback interface: start binds a free port, and handle reads
 * each body whole. A post whose query has attach goes through signatureMatches, and its name lands
 * in attachments with 200 or in refused with 403. Any other body must parse as a UniPacket, else
 * 400; it is kept and answered with a packet that echoes its request id, servant and function
 * names, with result 0. A signature holds only when q-ak names a key from addSecret, the current
 * second lies within q-sign-time, and the HMAC-SHA1 chain over method, path, sorted query, listed
 * headers and body hash equals q-signature.
 */
public class CrashServer implements HttpHandler {
    /** The report packets received, in order. */
    public final List<SightPkg.UniPacket> packets = Collections.synchronizedList(new ArrayList<SightPkg.UniPacket>());
    /** The names of the attachments accepted, and of those refused. */
    public final List<String> attachments = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> refused = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> secrets = new ConcurrentHashMap<String, String>();

    public CrashServer() {
    }

    /** Lets attachments signed with this secret id and key in. */
    public CrashServer addSecret(String secretId, String secretKey) {
        secrets.put(secretId, secretKey);
        return this;
    }

    /** Serves handler at path on 127.0.0.1, on a free port. */
    public static HttpServer start(CrashServer handler, String path) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), "&");
        if (query.containsKey("attach")) {
            boolean ok = signatureMatches(exchange, query, body);
            (ok ? attachments : refused).add(query.get("attach"));
            answer(exchange, ok ? 200 : 403, (ok ? "ok" : "bad signature").getBytes(StandardCharsets.UTF_8));
            return;
        }
        SightPkg.UniPacket packet;
        try {
            packet = SightPkg.UniPacket.parseFrom(body);
        } catch (IOException e) {
            answer(exchange, 400, new byte[0]);
            return;
        }
        packets.add(packet);
        SightPkg.UniPacket reply = SightPkg.UniPacket.newBuilder().setEncodeName("utf-8")
                .setIRequestId(packet.getIRequestId()).setSServantName(packet.getSServantName())
                .setSFuncName(packet.getSFuncName()).setResponse(SightPkg.ResponsePkg.newBuilder()
                        .setResult(0).setServerTime(System.currentTimeMillis())).build();
        answer(exchange, 200, reply.toByteArray());
    }

    /** The report carried by a received packet (its payload un-gzipped). */
    public static SightPkg.CrashDetail detail(SightPkg.UniPacket packet) throws IOException {
        byte[] zipped = packet.getRequest().getPayload().toByteArray();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            return SightPkg.CrashDetail.parseFrom(in.readAllBytes());
        }
    }

    /** One received packet as text: cmd, app id, error, user data, log size and stack. */
    public static String describe(SightPkg.UniPacket packet) throws IOException {
        SightPkg.CrashDetail detail = detail(packet);
        return "cmd=" + packet.getRequest().getCmd() + " appId=" + packet.getRequest().getAppId() + " "
                + detail.getType() + ": " + detail.getMessage() + " userData=" + new TreeMap<>(detail.getUserDataMap())
                + " log=" + detail.getLog().size() + " bytes\n" + detail.getStack();
    }

    private boolean signatureMatches(HttpExchange exchange, Map<String, String> query, byte[] body) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Map<String, String> fields = parse(auth, "&");
        String key = secrets.get(String.valueOf(fields.get("q-ak")));
        String keyTime = fields.get("q-sign-time");
        if (key == null || keyTime == null || !keyTime.contains(";")) {
            return false;
        }
        try {
            long now = System.currentTimeMillis() / 1000;
            String[] span = keyTime.split(";");
            if (now < Long.parseLong(span[0]) || now > Long.parseLong(span[1])) {
                return false;
            }
            StringBuilder headers = new StringBuilder();
            for (String name : fields.getOrDefault("q-header-list", "").split(";")) {
                if (!name.isEmpty()) {
                    String value = exchange.getRequestHeaders().getFirst(name);
                    headers.append(headers.length() > 0 ? "&" : "").append(name).append('=')
                            .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
                }
            }
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> param : new TreeMap<>(query).entrySet()) {
                params.append(params.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey().toLowerCase(Locale.US), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            String request = exchange.getRequestMethod().toLowerCase(Locale.US) + "\n" + exchange.getRequestURI().getPath()
                    + "\n" + params + "\n" + headers + "\n" + hex("SHA-1", body).toUpperCase(Locale.US) + "\n";
            String text = "sha1\n" + keyTime + "\n" + hex("SHA-1", request.getBytes(StandardCharsets.UTF_8)) + "\n";
            return hmacHex(text, hmacHex(keyTime, key)).equals(fields.get("q-signature"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String hmacHex(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(String algorithm, byte[] data) throws Exception {
        return toHex(MessageDigest.getInstance(algorithm).digest(data));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static Map<String, String> parse(String text, String separator) {
        Map<String, String> map = new TreeMap<String, String>();
        for (String pair : text == null ? new String[0] : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
