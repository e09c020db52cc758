/*
 * Checks the security helpers. MD5 works on strings and on streams, and sign is the MD5 of its
 * parts with map entries sorted by key. The M9 codec round-trips under two key sets, and RSA
 * round-trips with a fresh key pair.
 */
package cn.uc.paysdk.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityUtilTest {

    @Test
    public void md5AndSign() {
        // The first expected value is the lowercase hex MD5 of abc; the stream form must match the
        // string form for the same UTF-8 bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtil.md5("abc"));
        assertEquals(SecurityUtil.md5("中文"),
                SecurityUtil.md5(new ByteArrayInputStream("中文".getBytes(StandardCharsets.UTF_8))));

        HashMap<String, String> info = new HashMap<>();
        info.put("b", "2");
        info.put("a", "1");
        // Entries are put as b then a, but the signed text lists a=1 before b=2. So sign orders
        // entries by key and appends them after the three strings with no separators.
        assertEquals(SecurityUtil.md5("sidmidappa=1b=2"), SecurityUtil.sign("sid", "mid", "app", info));
    }

    @Test
    public void m9DataRoundTrips() throws Exception {
        int[] keys = {0x12345678, 0x0badcafe, 7};
        for (int[] k : new int[][] {SecurityUtil.M9_SECRET_KEY_OLD, keys}) {
            String encoded = SecurityUtil.encodeM9("支付 pay", k);
            byte[] bytes = encoded.getBytes("ISO-8859-1");
            assertTrue(M9Codec.isM9Data(bytes));
            // Encoded length is the plain text's byte count in the default charset plus the fixed
            // OVERHEAD_LENGTH.
            assertEquals("支付 pay".getBytes().length + M9Codec.OVERHEAD_LENGTH, bytes.length);
            assertEquals("支付 pay", SecurityUtil.decodeM9(encoded, k));
        }
        // The three bytes from offset 8 differ from the plain text, so the payload is changed
        // rather than only framed.
        assertNotEquals("pay", new String(M9Codec.encrypt(5, "pay".getBytes(), keys), 8, 3, "ISO-8859-1"));

        // A cut message or another key is refused.
        byte[] m9 = M9Codec.encrypt(5, "pay".getBytes(), keys);
        // A message one byte short gives RESULT_BAD_LENGTH while a wrong key gives RESULT_FAILED,
        // so the two failures are told apart.
        assertEquals(M9Codec.RESULT_BAD_LENGTH, M9Codec.decrypt(java.util.Arrays.copyOf(m9, m9.length - 1), keys));
        assertEquals(M9Codec.RESULT_FAILED, M9Codec.decrypt(m9, new int[] {1}));
    }

    @Test
    public void rsaRoundTrips() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        String cipher = RsaCipher.encrypt("订单 42", b64.encodeToString(pair.getPublic().getEncoded()));
        assertEquals("订单 42", RsaCipher.decrypt(cipher, b64.encodeToString(pair.getPrivate().getEncoded())));
    }
}
