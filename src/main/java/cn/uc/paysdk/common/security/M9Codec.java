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

    /**
     * Payload starts after these 8 bytes. OVERHEAD_LENGTH counts all 10 non-payload bytes, so 2 of
     * them trail the payload.
     */
    public static final int HEADER_LENGTH = 0x08;

    public static final int OVERHEAD_LENGTH = 0x0a;

    /**
     * True only for at least two bytes starting with ASCII 'm' then '9'. null gives false.
     */
    public static boolean isM9Data(byte[] data) {
        if (data == null) {
            return false;
        }
        if (data.length < 2) {
            return false;
        }
        return (char) data[0]=='m'&&(char) data[1]=='9';
    }

    // 解密，结果写回 data
    public static final native int a(byte[] data, int[] keys);

    // 加密
    public static final native byte[] a(int count, byte[] buf, int[] keys);
}
