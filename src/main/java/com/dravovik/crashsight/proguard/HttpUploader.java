package com.dravovik.crashsight.proguard;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.CrashAttachUpTime;
import com.dravovik.crashsight.crashreport.common.info.ReportInfo;

import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpUploader {
    /**
     * Created lazily on first use, and the first Context passed is kept for the life of the
     * process.
     */
    private static HttpUploader instance = null;
    private static boolean sslTrusted = true;
    private Context context;
    public Map<String, String> headers = null;

    private HttpUploader(Context context) {
        this.context = context;
    }

    public final native String a(ReportUploadTask request, ReportInfo reportInfo);



    private native HttpURLConnection a(String url, String method, String contentType, byte[] body, ReportInfo reportInfo, String someStr);

    private native HttpURLConnection a(String url, String method, byte[] body, ReportInfo reportInfo, String someStr);

    private native HttpURLConnection a(String url, byte[] body, String contentType, Map<String, String> headers);

    private native HttpURLConnection a(String url, byte[] body, String contentType, ReportInfo reportInfo);

    private native HttpURLConnection a(String url, ReportInfo reportInfo, String method);

    private static native HttpURLConnection a(String url, String method);

    // 使用系统默认的证书校验
    private static void installSslSocketFactory() {
        // Each check is passed straight to the platform trust manager, so validation matches the
        // system and only debug logging is added. This replaces the default socket factory for
        // every HttpsURLConnection opened afterwards. On any failure the previous default stays in
        // place.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system default trust store.
            factory.init((KeyStore) null);
            // Assumes the first manager is an X509TrustManager. If it is not, the
            // ClassCastException is caught below and nothing is installed.
            final X509TrustManager systemTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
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
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static native Map<String, String> a(HttpURLConnection connection);

    private static native byte[] b(HttpURLConnection connection);

    /**
     * Only these four codes count as redirects. Any other 3xx status is treated as a normal
     * response.
     */
    private static boolean isRedirectCode(int responseCode) {
        return responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307;
    }


    public final native byte[] a(String url, byte[] data, ReportRequest request, Map<String, String> headers);


    public final native boolean a(byte[] data, ReportUploadTask request, ReportInfo reportInfo);

    /**
     * Later calls return the existing instance and ignore their Context argument.
     */
    public static HttpUploader getInstance(Context context) {
        if (instance == null) {
            instance = new HttpUploader(context);
        }
        return instance;
    }

    private native void a(HttpURLConnection connection, CrashAttachUpTime attachUpTime, String region, boolean success);

    public final native boolean a(ReportUploadTask request, ReportInfo reportInfo, String url, byte[] data);

    public final native String a(ReportUploadTask request, ReportInfo reportInfo, String url, String appId, byte[] data);

}
