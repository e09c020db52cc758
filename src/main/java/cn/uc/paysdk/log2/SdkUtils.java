package cn.uc.paysdk.log2;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.text.TextUtils;

import java.util.List;

public class SdkUtils {
	private SdkUtils() {
	}
	
	private static final String TAG = "Utils";

	private static final String PAY_IMAGE_PATH = "images/pay.png";

	/**
	 * @param mbSize
	 *            单位是M
	 */
	public static boolean hasEnoughSpace(Context context, int mbSize) {
		// Strictly greater, so exactly mbSize MB free returns false, while 100.5 against 100
		// returns true.
		return getAvailableSpaceMb(context) > mbSize;
	}

	/**
	 * @return 返回一个MB级别的精度值
	 */
	private static double getAvailableSpaceMb(Context context) {
		final String dir = context.getFilesDir().getPath();
		StatFs stat = new StatFs(dir);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// blockSize is a long, so the product can't overflow int, e.g. 25600 blocks * 4096 bytes =
		// 104857600 bytes = 100.0 MB.
		return availableBlocks * blockSize / 1024.0 / 1024.0;
	}

    public static void parseParams(String args, Intent intent) {
        if (TextUtils.isEmpty(args)) {
            return;
        }
        // Splits on '&'. Empty pieces, as in "a&&b", are skipped, and each other piece goes to
        // putPair as is.
        String[] params = args.split("\\&");
        for (String pair : params) {
            if (!TextUtils.isEmpty(pair)) {
                putPair(pair, intent);
            }
        }
    }

    /**
     * "key=value" becomes a String extra; the value may hold further '='. A piece without a key
     * is skipped.
     */
    private static void putPair(String pair, Intent intent) {
        int i = pair.indexOf('=');
        if (i > 0) {
            intent.putExtra(pair.substring(0, i), pair.substring(i + 1));
        }
    }

	public static native String a(Intent intent, String skey, List<String> udid2);

    public static native String a(Intent intent);

	public static native void a(Context context);

	private static native boolean a(Context context, String path);

	public static native void b(Context context);

}
