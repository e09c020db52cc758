/*
 * Sends crash data over HTTP: postPacket posts an encoded packet and follows redirects itself,
 * while uploadAttachment posts a signed attachment to the URL that attachmentUrl builds from the
 * strategy's server URL. Both go through openPost, which opens a connection via openConnection,
 * sets headers, writes the whole body and returns the connection before any response is read; the
 * caller then reads the status and disconnects. Failures on these posting paths are logged through
 * CrashLog and come back as null or false rather than being thrown. The instance is a lazily
 * created singleton.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.CrashAttachUpTime;
import com.dravovik.crashsight.crashreport.common.info.ReportInfo;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpUploader {
    private static HttpUploader instance = null;
    private static boolean sslTrusted = true;
    private Context context;
    /**
     * Replaced by the header map of every answer postPacket reads, redirect answers included, so
     * it holds only the latest response's headers.
     */
    public Map<String, String> headers = null;

    private HttpUploader(Context context) {
        this.context = context;
    }

    /**
     * The attachment's upload URL: the server URL with the attachment's name as the query.
     */
    public final String attachmentUrl(ReportUploadTask request, ReportInfo reportInfo) {
        // Null when the strategy has no server URL; the caller then gets a null URL, and
        // ReportUploadTask.upload skips sending.
        String url = StrategyManager.getInstance().serverUrl;
        if (url == null) {
            return null;
        }
        try {
            // A server URL without a query gets ?attach=NAME, and one that already has a query
            // gets &attach=NAME; the name is form-encoded, so a space becomes a plus sign.
            return url + (url.indexOf('?') < 0 ? "?" : "&") + "attach=" + URLEncoder.encode(reportInfo.name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }



    private native HttpURLConnection a(String url, String method, String contentType, byte[] body, ReportInfo reportInfo, String someStr);

    private native HttpURLConnection a(String url, String method, byte[] body, ReportInfo reportInfo, String someStr);

    /**
     * Returns the connection with the body already written and the stream closed, so the caller's
     * getResponseCode only reads the answer. body must be non-null because its length fixes the
     * streaming size; headers may be null. On any failure the connection is dropped and null is
     * returned.
     */
    private HttpURLConnection openPost(String url, byte[] body, String contentType, Map<String, String> headers) {
        HttpURLConnection connection = openConnection(url, "POST");
        if (connection == null) {
            return null;
        }
        try {
            // Content-Type is set before the extra headers, so a Content-Type entry in headers
            // overrides it.
            connection.setRequestProperty("Content-Type", contentType);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setDoOutput(true);
            // A fixed length lets the body stream without being buffered and sends a
            // Content-Length equal to body.length.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            return connection;
        } catch (Throwable e) {
            if (!CrashLog.warn(e)) {
                e.printStackTrace();
            }
            connection.disconnect();
            return null;
        }
    }

    private native HttpURLConnection a(String url, byte[] body, String contentType, ReportInfo reportInfo);

    private native HttpURLConnection a(String url, ReportInfo reportInfo, String method);

    /**
     * Both timeouts are 30 seconds. Automatic redirects are off so that postPacket sees 3xx
     * answers and re-posts to the new location itself, and caching is off. Only setup happens
     * here; a malformed URL or an unsupported method yields null.
     */
    private static HttpURLConnection openConnection(String url, String method) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            return connection;
        } catch (Throwable e) {
            if (!CrashLog.warn(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // 使用系统默认的证书校验
    private static void installSslSocketFactory() {
        try {
            // Initialising with a null KeyStore loads the platform's default trust store; the
            // first trust manager it offers is taken as the X509 one.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            final X509TrustManager systemTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
            // The wrapper only logs each check and hands it to the system manager, whose
            // CertificateException propagates unchanged and fails the handshake.
            TrustManager[] trustManagers = new TrustManager[]{ new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return systemTrustManager.getAcceptedIssuers();
                }

                @Override
                public final void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    CrashLog.debug("checkClientTrusted");
                    systemTrustManager.checkClientTrusted(certs, authType);
                }

                @Override
                public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    CrashLog.debug("checkServerTrusted");
                    systemTrustManager.checkServerTrusted(certs, authType);
                }
            }};
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            // Replaces the process-wide default socket factory, which HttpsURLConnections created
            // afterwards use unless given their own; on any exception the previous default stays
            // in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Map<String, String> readHeaders(HttpURLConnection connection) {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The status line is listed under a null key and is left out; a header sent twice with
            // values a and b becomes the single value a,b.
            if (header.getKey() != null) {
                map.put(header.getKey(), String.join(",", header.getValue()));
            }
        }
        return map;
    }

    /**
     * The response body, read from the error stream for a status of 400 or more; null when there
     * is none.
     */
    private static byte[] readBody(HttpURLConnection connection) {
        try {
            // A status of 400 or more has its body on the error stream, and getInputStream would
            // throw for such a status.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // The error stream is null when the server sent no body.
            if (in == null) {
                return null;
            }
            try {
                return in.readAllBytes();
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            if (!CrashLog.warn(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 308 is not in this set, so a 308 answer ends postPacket with null, like any other status
     * other than 200.
     */
    private static boolean isRedirectCode(int responseCode) {
        return responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307;
    }


    /**
     * Posts data, following up to three redirects, and returns the body of a 200 answer, else
     * null. Each post is counted in the request.
     */
    public final byte[] postPacket(String url, byte[] data, ReportRequest request, Map<String, String> headers) {
        // When url or data is null, no request is made and nothing is recorded.
        if (url == null || data == null) {
            return null;
        }
        // At most four posts: the first one plus three redirects. If the fourth answer is also a
        // redirect, the loop ends and null is returned.
        for (int redirects = 0; redirects <= 3; redirects++) {
            long begin = System.currentTimeMillis();
            // Each hop re-sends the same data with POST, a 303 answer included.
            HttpURLConnection connection = openPost(url, data, "application/octet-stream", headers);
            if (connection == null) {
                // A connection that could not be opened or written still counts as one call, with
                // its elapsed time.
                request.recordCall(System.currentTimeMillis() - begin);
                return null;
            }
            try {
                int code = connection.getResponseCode();
                this.headers = readHeaders(connection);
                String location = connection.getHeaderField("Location");
                if (isRedirectCode(code) && location != null) {
                    // Location is resolved against the current URL, so a relative /v2/up becomes
                    // an absolute URL on the same host, and the next iteration posts there.
                    url = new URL(new URL(url), location).toString();
                    // continue still runs the finally block, so the redirect answer is
                    // disconnected and timed before the next post.
                    continue;
                }
                CrashLog.debug("[Upload] %s answered %d", url, code);
                // Only a 200 answer yields a body, and readBody can still return null if reading
                // fails.
                return code == 200 ? readBody(connection) : null;
            } catch (Throwable e) {
                if (!CrashLog.warn(e)) {
                    e.printStackTrace();
                }
                return null;
            } finally {
                connection.disconnect();
                // Timing covers connecting, writing and reading the status, and is recorded
                // exactly once per post whatever the outcome.
                request.recordCall(System.currentTimeMillis() - begin);
            }
        }
        return null;
    }


    public final native boolean a(byte[] data, ReportUploadTask request, ReportInfo reportInfo);

    /**
     * The first call creates the instance with that call's context; later calls get the same
     * instance whatever context they pass.
     */
    public static HttpUploader getInstance(Context context) {
        if (instance == null) {
            instance = new HttpUploader(context);
        }
        return instance;
    }

    private native void a(HttpURLConnection connection, CrashAttachUpTime attachUpTime, String region, boolean success);

    /**
     * Posts an attachment signed with the task's secret id and key (HashUtil: method, path, query
     * parameters, the content type and the body's SHA-1, valid for ten minutes); true on a 200
     * answer.
     */
    public final boolean uploadAttachment(ReportUploadTask request, ReportInfo reportInfo, String url, byte[] data) {
        // begin is the basis for both the wait time added in the finally block and the signature's
        // start time.
        long begin = System.currentTimeMillis();
        try {
            Map<String, String> params = new HashMap<String, String>();
            String query = new URL(url).getQuery();
            // Query pairs are split on & and URL-decoded; a pair without = maps to an empty value,
            // and a repeated key keeps its last value.
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            Map<String, String> headers = new HashMap<String, String>();
            // Content-Type is part of the signed headers, and openPost sets it again with the same
            // value, so the signed and sent values agree.
            headers.put("Content-Type", "application/octet-stream");
            // Whole seconds: a begin of 5,000,123 ms gives 5000, and the signature window ends at
            // 5600.
            long now = begin / 1000;
            String sign = HashUtil.sign("POST", url, params, headers, CrashUtils.sha1Hex(data), now, now + 600, request.secretKey);
            // The header value is q-ak= followed by the secret id, then & and the signature
            // string.
            headers.put("Authorization", "q-ak=" + request.secretId + "&" + sign);
            HttpURLConnection connection = openPost(url, data, "application/octet-stream", headers);
            if (connection == null) {
                return false;
            }
            try {
                // The bytes are counted as sent once the body is written, before the status is
                // known, so an answer other than 200 still adds to the task's totals.
                request.recordSent(data.length);
                return connection.getResponseCode() == 200;
            } finally {
                connection.disconnect();
            }
        } catch (Throwable e) {
            if (!CrashLog.warn(e)) {
                e.printStackTrace();
            }
            return false;
        } finally {
            // Runs on every path, a null connection and exceptions included, so waitTime also
            // covers failed attempts.
            request.addWaitTime(System.currentTimeMillis() - begin);
        }
    }

    public final native String a(ReportUploadTask request, ReportInfo reportInfo, String url, String appId, byte[] data);

}
