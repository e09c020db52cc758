/*
 * Holds the endpoint URL, app id and secret pair used to sign requests, along with two UTC date
 * formats, and supplies the hashing helpers that subclasses build signatures from. sha256 and hmac
 * both hash the UTF-8 bytes of a string and turn any checked failure into a RuntimeException, so
 * callers need no try block. buildCanonicalHeaders depends only on the keys of the map it is
 * given.
 */
package com.dravovik.crashsight.proguard;

import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class BaseSigner {
    protected URL url;
    protected String appId;
    protected String secretId;
    protected String secretKey;
    /**
     * Formats an instant as eight date digits, a literal T, six time digits and a literal Z.
     */
    protected final SimpleDateFormat dateTimeFormat;
    protected final SimpleDateFormat dateFormat;

    public BaseSigner(URL url, String appId, String secretId, String secretKey) {
        this.url = url;
        this.appId = appId;
        this.secretId = secretId;
        this.secretKey = secretKey;

        // Each format gets a zero-offset zone right after it is created; without it, both would
        // print the device's local time.
        dateTimeFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        dateTimeFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));

        dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
    }

    protected static native String a(URL url, String method, String appId, String secretId, String secretKey, String body);

    protected static native String b(Map<String, String> params);

    public static native String c(Map<String, String> params);

    /**
     * 从 request header 的 key 中抽取并拼接
     *
     * @param headers request header
     * @return 按字母序排列、转为小写并以分号分隔的 key
     */
    protected static String buildCanonicalHeaders(Map<String, String> headers) {
        List<String> names = new ArrayList<String>();
        names.addAll(headers.keySet());
        // Sorting case-insensitively before lowercasing gives the same order as sorting the
        // lowercased names: {Host, content-type, X-Date} gives content-type;host;x-date. An empty
        // map gives an empty string.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

        StringBuilder canonicalHeaders = new StringBuilder();

        for (String name : names) {
            // A separator goes only between names, so the result never starts or ends with a
            // semicolon.
            if (canonicalHeaders.length() > 0) {
                canonicalHeaders.append(";");
            }
            canonicalHeaders.append(name.toLowerCase());
        }

        return canonicalHeaders.toString();
    }


    /**
     * Returns the 32-byte SHA-256 digest of the string's UTF-8 bytes.
     */
    public static byte[] sha256(final String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(content.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            throw new RuntimeException("Unable to compute hash while signing request: " + e.getMessage(), e);
        }
    }

    /**
     * One algorithm name, such as HmacSHA256, selects both the Mac and the key spec; an unknown
     * name or an unusable key surfaces as a RuntimeException that carries the cause.
     */
    protected static byte[] hmac(final String content,
                                 final byte[] key, final String algorithm) {
        try {
            final byte[] text = content.getBytes("UTF-8");
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));

            return mac.doFinal(text);
        } catch (Exception e) {
            throw new RuntimeException("Unable to calculate a request signature: "
                    + e.getMessage(), e);
        }
    }

}
