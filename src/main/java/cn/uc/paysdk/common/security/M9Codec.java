/*
 * Wraps bytes in an 'm9' frame and unwraps them: encrypt writes the header, the payload XORed with
 * a key stream from keyByte, and a 16-bit sum of the plain bytes, while decrypt checks the tag and
 * length, undoes the XOR in place and compares the sum. Both sides must pass the same int[] keys
 * in the same order, since keyByte picks a key by byte position.
 */
package cn.uc.paysdk.common.security;

/**
 * M9 加解密类
 */
public class M9Codec {
    public static final int RESULT_FAILED = -1;

    public static final int RESULT_BAD_LENGTH = -2;

    public static final int RESULT_BAD_KEY = -3;

    public static final int RESULT_OK = 0;

    public static final int RESULT_ERROR = -1;

    public static final int HEADER_LENGTH = 0x08;

    public static final int OVERHEAD_LENGTH = 0x0a;

    public static boolean isM9Data(byte[] data) {
        if (data == null) {
            return false;
        }
        if (data.length < 2) {
            return false;
        }
        return (char) data[0]=='m'&&(char) data[1]=='9';
    }

    /*
     * Layout: 'm', '9', count, 0, the payload length (4 bytes, big-endian), the payload (each
     * byte XORed with a byte of the keys), then a 2-byte sum of the plain bytes.
     */

    // 解密，结果写回 data
    public static final int decrypt(byte[] data, int[] keys) {
        if (!isM9Data(data) || data.length < OVERHEAD_LENGTH) {
            return RESULT_FAILED;
        }
        // Bytes 4..7 are read big-endian; & 0xff stops sign extension, so 00 00 01 2c gives 300.
        int length = (data[4] & 0xff) << 24 | (data[5] & 0xff) << 16 | (data[6] & 0xff) << 8 | (data[7] & 0xff);
        // A 14-byte frame must declare a payload of 4: 8 header bytes plus 2 sum bytes.
        if (length != data.length - OVERHEAD_LENGTH) {
            return RESULT_BAD_LENGTH;
        }
        if (keys == null || keys.length == 0) {
            return RESULT_BAD_KEY;
        }
        int sum = 0;
        for (int i = 0; i < length; i++) {
            // The XOR comes before the sum because the stored sum covers the plain bytes; the
            // compound ^= keeps only keyByte's low 8 bits.
            data[HEADER_LENGTH + i] ^= keyByte(keys, i);
            sum += data[HEADER_LENGTH + i] & 0xff;
        }
        int check = (data[data.length - 2] & 0xff) << 8 | (data[data.length - 1] & 0xff);
        return check == (sum & 0xffff) ? RESULT_OK : RESULT_FAILED;
    }

    // 加密
    public static final byte[] encrypt(int count, byte[] buf, int[] keys) {
        byte[] out = new byte[buf.length + OVERHEAD_LENGTH];
        out[0] = 'm';
        out[1] = '9';
        out[2] = (byte) count;
        for (int i = 0; i < 4; i++) {
            out[4 + i] = (byte) (buf.length >>> (24 - 8 * i));
        }
        int sum = 0;
        for (int i = 0; i < buf.length; i++) {
            out[HEADER_LENGTH + i] = (byte) (buf[i] ^ keyByte(keys, i));
            sum += buf[i] & 0xff;
        }
        out[out.length - 2] = (byte) (sum >>> 8);
        out[out.length - 1] = (byte) sum;
        return out;
    }

    /**
     * Byte i of the key stream: the keys' bytes in turn, low byte first.
     */
    private static int keyByte(int[] keys, int i) {
        // For example, i = 5 gives keys[1] shifted right by 8, and a 16-int key array repeats
        // every 64 bytes.
        return keys[(i / 4) % keys.length] >>> (8 * (i % 4));
    }
}
