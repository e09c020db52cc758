/*
 * Builds signed authorization strings for HTTP requests and offers UTF-8, hex and Base64 digest
 * helpers. In sign, pairs turns the parameter and header maps into sorted, encoded text and
 * records their names, join glues the pieces, sha1Hex hashes the canonical request, and hmacSha1
 * runs twice: first it derives a key from the time span, then it signs. The public helpers catch
 * their own failures, report them through CrashLog and return null. The class holds no mutable
 * state.
 */
package com.dravovik.crashsight.proguard;

import android.util.Base64;

import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HashUtil {

    /**
     * Lower-case hex alphabet indexed by a nibble value from 0 to 15; HEX_CHARS holds the same
     * characters for toHexChars, so both hex paths give identical text.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] EMPTY_CHARS = {};

    public static native String a(String method, String url, Map<String, String> headers, String body, long timestamp, long expires, String secretKey);

    /**
     * Signs a request for the time span [timestamp, expires] (seconds): the key is HMAC-SHA1 of
     * the span under secretKey; the signed text names the span and the SHA-1 of the request's
     * method, path, sorted parameters, sorted headers and body, one a line. Null on failure.
     */
    public static String sign(String method, String url, Map<String, String> params, Map<String, String> headers, String body, long timestamp, long expires, String secretKey) {
        try {
            // Span text shared by the key derivation, the signed text and the q-sign-time field;
            // timestamp 100 and expires 160 give "100;160".
            String keyTime = timestamp + ";" + expires;
            List<String> paramNames = new ArrayList<String>();
            List<String> headerNames = new ArrayList<String>();
            // Five newline-ended lines: the lower-cased method, the URL path only (host and query
            // are dropped, so parameters come from params), parameter pairs, header pairs and the
            // body, where a null body gives an empty line. A malformed url throws and sign returns
            // null. The pairs calls also fill paramNames and headerNames, which the returned
            // string reads afterwards.
            String request = join(Arrays.asList(method.toLowerCase(Locale.US), new URL(url).getPath(),
                    pairs(params, paramNames), pairs(headers, headerNames), body == null ? "" : body), "\n") + "\n";
            // Signed text is "sha1", the span and the 40-character hex SHA-1 of the request, each
            // ending in a newline.
            String text = join(Arrays.asList("sha1", keyTime, sha1Hex(request)), "\n") + "\n";
            // The inner hmacSha1 yields a hex string, and that text, not raw bytes, is the key for
            // the outer one; name lists keep the sorted order of their pairs.
            return "q-sign-time=" + keyTime + "&q-header-list=" + join(headerNames, ";")
                    + "&q-url-param-list=" + join(paramNames, ";")
                    + "&q-signature=" + hmacSha1(text, hmacSha1(keyTime, secretKey));
        } catch (Throwable t) {
            // A false result from CrashLog.warn means it did not take the throwable, so the stack
            // trace is printed here instead.
            if (!CrashLog.warn(t)) {
                t.printStackTrace();
            }
            return null;
        }
    }

    /** The map as "name=value" pairs sorted by lower-case, url-encoded name, joined by '&'. */
    private static String pairs(Map<String, String> map, List<String> names) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Keys are lower-cased before encoding, so "Host" and "host" collapse into one
                // entry and whichever the map yields last wins. A null value counts as empty, and
                // a space encodes as '+', so {"Host": "a b"} gives host=a+b. A null key throws, so
                // sign returns null.
                sorted.put(URLEncoder.encode(entry.getKey().toLowerCase(Locale.US), "UTF-8"),
                        URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        List<String> pairs = new ArrayList<String>();
        // TreeMap iterates in ascending String order, so names and pairs share one order.
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            names.add(entry.getKey());
            pairs.add(entry.getKey() + "=" + entry.getValue());
        }
        return join(pairs, "&");
    }

    /**
     * Returns the lower-case hex of HMAC-SHA1 over the UTF-8 data, 40 characters for the 20-byte
     * result.
     */
    private static String hmacSha1(String data, String key) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] keyBytes = getBytesUtf8(key);
        // A null or zero-length key makes SecretKeySpec throw IllegalArgumentException, which
        // sign's catch turns into null.
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "HmacSHA1");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(keySpec);

        byte[] rawHmac = mac.doFinal(getBytesUtf8(data));

        return rawHmac != null ? new String(toHexChars(rawHmac)) : "";
    }

    private static String join(List<String> parts, String separator) {

        // Separators go only between parts, so ["a", "b"] with ";" gives "a;b".
        if (parts.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(parts.get(0));
        for (int i = 1; i < parts.size(); i++) {
            sb.append(separator);
            sb.append(parts.get(i));
        }

        return sb.toString();
    }

    /**
     * Returns null instead of throwing, so callers must expect null.
     */
    public static byte[] getBytesUtf8(String string) {
        try {
            return string.getBytes("utf-8");
        } catch (Throwable t) {
            if (!CrashLog.warn(t)) {
                t.printStackTrace();
            }
            return null;
        }
    }

    private static String sha1Hex(String data) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-1").digest(getBytesUtf8(data));
            char[] result = new char[bytes.length << 1];
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff drops sign extension, so byte -1 becomes 255 and prints as
                // "ff".
                int b = bytes[i] & 0xff;
                int idx = i << 1;
                result[idx] = HEX_DIGITS[b >>> 4];
                result[idx + 1] = HEX_DIGITS[b & 0xf];
            }
            return new String(result);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Null in gives null out; NO_WRAP keeps the result on one line with no trailing newline.
     */
    public static String base64Encode(String str) {
        if (str == null) {
            return null;
        }

        try {
            return Base64.encodeToString(str.getBytes("utf-8"), Base64.NO_WRAP);
        } catch (Throwable t) {
            if (!CrashLog.warn(t)) {
                t.printStackTrace();
            }
            return null;
        }
    }

    public static String digestBase64Str(String data) {
        if (data == null) {
            return null;
        }
        try {
            return digestBase64(data.getBytes("utf-8"));
        } catch (Throwable t) {
            if (!CrashLog.warn(t)) {
                t.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Failures go to CrashLog.error with no printed fallback, and the result is null.
     */
    public static String digestBase64(byte[] data) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("").digest(data), Base64.NO_WRAP);
        } catch (Throwable t) {
            CrashLog.error(t);
            return null;
        }
    }

    public static String digestHex(String data) {
        if (data == null) {
            return null;
        }
        try {
            return CrashUtils.bytesToHex(MessageDigest.getInstance("").digest(data.getBytes("utf-8")));
        } catch (Throwable t) {
            if (!CrashLog.warn(t)) {
                t.printStackTrace();
            }
            return null;
        }
    }

    private static char[] toHexChars(byte[] data) {
        char[] digits = HEX_CHARS;
        int len = data.length;
        char[] hex = new char[len << 1];
        int i = 0;
        for (int j = 0; i < len; i++) {
            // 240 masks the high nibble and 15 the low one; j moves two places a byte, so 0x3c
            // gives '3' then 'c'.
            hex[j++] = digits[(data[i] & 240) >>> 4];
            hex[j++] = digits[data[i] & 15];
        }
        return hex;
    }
}
