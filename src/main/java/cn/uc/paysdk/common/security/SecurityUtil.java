/*
 * Holds the hashing and M9 helpers: md5 turns a stream or string into lowercase hex, sign hashes
 * login fields plus sorted key=value pairs, and the M9 methods call M9Codec with keys that are
 * either passed in or built by decodeKeys. decodeKeys calls the native decrypt, so encryptM9 and
 * decryptM9ByClientKey need the native library loaded. encodeM9 and decodeM9 carry frames as
 * ISO-8859-1 strings.
 */
package cn.uc.paysdk.common.security;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityUtil {

    /**
     * Reads to the end of the stream in 1 KB chunks and leaves the stream open for the caller; any
     * exception, including a null stream's NullPointerException, makes the result null.
     */
    public static String md5(InputStream is) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = is.read(buffer)) > 0) {
                md5.update(buffer, 0, length);
            }
            return toHexString(md5.digest());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes two lowercase hex chars per byte, high nibble first; >>> 4 followed by & 0x0f drops
     * the sign bits, so byte -1 becomes "ff".
     */
    private static String toHexString(byte[] data) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f' };
        int len = data.length;
        char[] r = new char[len * 2];
        for (int i = 0; i < len; i++) {
            byte bit = data[i];
            r[i * 2] = hexDigits[(bit >>> 4) & 0x0f];
            r[i * 2 + 1] = hexDigits[bit & 0x0f];
        }
        return new String(r);
    }

    /**
     * MD5 of the UTF-8 bytes, in md5(InputStream)'s form.
     */
    public static String md5(String str) {
        return md5(new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Digest input is sid, mid and appid, then the strings from toKeyValueList(info) in natural
     * order, all joined with no separator. A null argument is appended as "null".
     */
    public static String sign(String sid, String mid, String appid,
            HashMap<String, String> info) {
        List<String> paramList = toKeyValueList(info);
        StringBuilder cLoginCheck = new StringBuilder();
        // For example, sid "s", mid "m", appid "a" and info {b=2, a=1} give the digest input
        // "smaa=1b=2".
        cLoginCheck.append(sid).append(mid).append(appid);
        // Sorts the list returned by toKeyValueList(info) in place.
        Collections.sort(paramList);
        for (String string : paramList) {
            cLoginCheck.append(string);
        }
        return SecurityUtil.md5(cLoginCheck.toString());
    }

    /**
     * One "key=value" string per entry, in a new list that sign may sort.
     */
    private static List<String> toKeyValueList(Map<String, String> info) {
        List<String> list = new ArrayList<String>();
        // A null info throws here, while a null key or value becomes "null". Whole strings are
        // sorted, so key "a1" comes before key "a" because '1' (49) is below '=' (61).
        for (Map.Entry<String, String> entry : info.entrySet()) {
            list.add(entry.getKey() + "=" + entry.getValue());
        }
        return list;
    }

    public static native String encrypt(String xml, String key);

    public static native String decrypt(String xml, String key);//解密

    private static final String TAG = "SecurityUtil";

    private static final String[] ENCODED_KEYS_1 = new String[] { "440050",
            "440050", "560050", "590020", "560050", "560034", "560004",
            "560050", "470004", "580050", "590034", "560020", "580034",
            "440020", "440004", "560004" };

    private static final String[] ENCODED_KEYS_2 = new String[] { "470004",
            "560034", "560004", "440050", "560050", "590020", "560034",
            "440004", "440020", "590020", "470004", "440020", "440004",
            "590020", "560050", "560020" };
    
    private static final String KEY = "SECRET_KEY_PLACEHOLDER";

    public static final int M9_SECRET_KEY_V_1_0_1[] = { 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00 };

    public static final int M9_SECRET_KEY_OLD[] = { 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00 };

    /**
     * Each string gets "00" in front, goes through the native decrypt with KEY, and is wrapped as
     * "AAAA" + result + "==" before Base64 decoding. bytesToInt then takes the first four decoded
     * bytes, so the output has one int per input string.
     */
    private static int[] decodeKeys(String[] encodedKeys)
            throws Base64DecoderException {
        int[] keys = new int[encodedKeys.length];
        for (int i = 0; i < encodedKeys.length; i++) {
            byte[] keyBytes = Base64.decode("AAAA"
                    + decrypt("00" + encodedKeys[i], KEY) + "==");
            keys[i] = bytesToInt(keyBytes);
        }
        return keys;
    }

    // 前 4 个字节按大端序拼成 int
    private static int bytesToInt(byte[] value) {
        // For example, 12 34 56 78 9a gives 0x12345678; fewer than four bytes throws
        // ArrayIndexOutOfBoundsException.
        int s = 0;
        for (int i = 0; i < 4; i++) {
            s = s << 8 | (value[i] & 0xff);
        }
        return s;
    }

    /**
     * 加密
     * 
     * @throws Base64DecoderException
     */
    public static byte[] encryptM9(String str) throws Base64DecoderException {
        return M9Codec.encrypt(M9Codec.OVERHEAD_LENGTH / 2, str.getBytes(),
                decodeKeys(ENCODED_KEYS_2));
    }

    /**
     * 用客户端密钥解密
     * 
     * @throws Base64DecoderException
     */
    public static String decryptM9ByClientKey(byte[] str)
            throws Base64DecoderException {
        // Decrypts the caller's array in place. The text is the bytes between header and sum, for
        // example 4 bytes from a 14-byte frame, read in the platform default charset.
        M9Codec.decrypt(str, decodeKeys(ENCODED_KEYS_2));
        return new String(str, M9Codec.HEADER_LENGTH, str.length
                - M9Codec.OVERHEAD_LENGTH);
    }

    /**
     * 加密
     */
    public static String encodeM9(String str, int[] keys) {
        try {
            byte[] temp = M9Codec.encrypt(M9Codec.OVERHEAD_LENGTH / 2,
                    str.getBytes(), keys);
            // ISO-8859-1 maps each byte 0..255 to one char and back, so decodeM9 recovers the
            // exact frame; on an exception the input string is returned unchanged.
            return new String(temp, "ISO-8859-1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 解密
     */
    public static String decodeM9(String str, int[] keys) {
        try {
            byte[] temp = str.getBytes("ISO-8859-1");
            M9Codec.decrypt(temp, keys);
            // A string shorter than 10 chars makes this length negative; the resulting exception
            // is caught and the input comes back as is.
            return new String(temp, M9Codec.HEADER_LENGTH, temp.length
                    - M9Codec.OVERHEAD_LENGTH, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

}
