package cn.uc.paysdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.common.security.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * HttpClient
 * 
 */
public class HttpClient {

    /**
     * A new client uses a 10 second timeout and POST.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;

    private static final String UC_PREFIX = "UC";

    private Context context;

    private URLConnection connection;

    private String url;

    private HttpMethod method;

    private int timeoutMillis;

    private String encoding;

    private volatile boolean cancelled = false;

    private boolean secure = false;

    private HashMap<String, String> headers = new HashMap<String, String>();

    public HttpClient(Context context) {
        this.context = context;
        this.setTimeout(DEFAULT_TIMEOUT_SECONDS).setMethod(HttpMethod.POST);
    }

    public HttpClient setTimeout(int seconds) {
        // Zero or negative is ignored and the previous timeout stays. E.g. 10 gives 10000 ms;
        // values above 2147483 overflow int.
        if (seconds <= 0) {
            return this;
        }
        timeoutMillis = seconds * 1000;
        return this;
    }

    public HttpClient setUrl(String url) {
        // An empty url is ignored, keeping the previous url and secure flag.
        if (TextUtils.isEmpty(url)) {
            return this;
        }

        this.url = url;
        secure = url.startsWith("https");
        return this;
    }

    public HttpClient addHeader(String header, String content) {
        // Headers with empty content are skipped. A repeated header name replaces the earlier
        // value.
        if (TextUtils.isEmpty(content)) {
            return this;
        }
        headers.put(header, content);
        return this;
    }

    public HttpClient setEncoding(String encoding) {
        if (TextUtils.isEmpty(encoding)) {
            return this;
        }
        this.encoding = encoding;
        return this;
    }

    public HttpClient setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    /**
     * 
     * 方法描述：取消网络连接
     * 
     */
    public void cancel() {
        // Set before disconnecting so that the IOException this causes in a running request is
        // reported by send as -11, not -5. Nothing resets it, so a cancelled client stays
        // cancelled. Whether there is a connection to close is read before the flag is set.
        boolean connected = isConnected();
        cancelled = true;
        if (connected) {
            if (secure) {
                ((HttpsURLConnection) connection).disconnect();
            } else {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        connection = null;

    }

    /**
     * False after cancel even if a connection object still exists.
     */
    private boolean isConnected() {
        return !cancelled && connection != null;
    }

    /**
     * 发送请求
     * 
     * @param values
     * @param logStr
     * @return {@link HttpResult}
     * 
     */
    public HttpResult send(byte[] values, String logStr) {
        // Only IOException is turned into an error result: -11 if cancelled, -5 otherwise. Other
        // exceptions propagate to the caller.
        HttpResult ret;
        try {
            ret = connectAndSend(values, logStr);
        } catch (IOException e) {
            ret = cancelled ? HttpResult.fromError(-11, "取消请求") : HttpResult.fromError(-5, "网络异常");
        }
        return ret;
    }

    /**
     * 收发数据
     * 
     * @param values
     * @return {@link HttpResult}
     * @throws IOException
     * 
     */
    private HttpResult doRequest(byte[] values) throws IOException {
        // The body is written and closed before the response code is read. getResponseCode
        // completes the request, so nothing can be sent after it.
        URLConnection conn = connection;
        DataOutputStream doStream = new DataOutputStream(conn.getOutputStream());
        try {
            doStream.write(values);
            doStream.flush();
        } finally {
            doStream.close();
        }

        int code = secure ? ((HttpsURLConnection) conn).getResponseCode() : ((HttpURLConnection) conn)
                .getResponseCode();
        // HttpURLConnection.getInputStream throws for status 400 and above, so such responses
        // reach send as the -5 network error rather than a result carrying the code.
        InputStream in = conn.getInputStream();
        try {
            byte[] buff = readStream(in);
            return HttpResult.fromResponse(code, buff);
        } finally {
            StreamUtil.close(in);
        }
    }

    /**
     * InputStream转byte[]
     * 
     * @param in
     * @return
     * @throws IOException
     */
    private byte[] readStream(InputStream in) throws IOException {
        // Reads until end of stream in 1024-byte chunks. The input stream itself is not closed
        // here; doRequest closes it.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] tmp = new byte[1024];
        int count;
        while ((count = in.read(tmp, 0, 1024)) != -1) {
            bout.write(tmp, 0, count);
        }
        byte[] bt = bout.toByteArray();
        StreamUtil.close(bout);
        return bt;
    }

    /**
     * 
     * 构建代理
     * 
     */
    private Proxy buildProxy() {
        // Uses the system default proxy. Returns null when the host is null or the port is -1.
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        Proxy proxy = null;
        if (host != null && -1 != port) {
            InetSocketAddress isa = new InetSocketAddress(host, port);
            proxy = new Proxy(Proxy.Type.HTTP, isa);
        }
        return proxy;
    }

    /**
     * 
     * @param values
     * @param logStr
     * 
     * @return {@link HttpResult}
     */
    private HttpResult connectAndSend(byte[] values, String logStr)
            throws IOException {
        // Opens the connection (through the system proxy when there is one) and sends the body.
        // logStr only names the request in logs.
        Proxy proxy = buildProxy();
        URL u = new URL(url);
        URLConnection conn = proxy != null ? u.openConnection(proxy) : u.openConnection();
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        ((HttpURLConnection) conn).setRequestMethod(method.name());
        conn.setDoOutput(true);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (encoding != null) {
            conn.setRequestProperty("Charset", encoding);
        }
        connection = conn;
        if (cancelled) {
            throw new IOException("cancelled: " + logStr);
        }
        HttpResult result = null;
        try {
            result = doRequest(values);
        } catch (RuntimeException e) {
            // A connection disconnected by cancel may fail in other ways than an IOException.
            if (!cancelled) {
                throw e;
            }
        }
        // disconnect does not always abort a read already running: a cancelled request gives no result.
        if (cancelled) {
            throw new IOException("cancelled: " + logStr);
        }
        return result;
    }

    public enum HttpMethod {
        GET, POST
    }

}
