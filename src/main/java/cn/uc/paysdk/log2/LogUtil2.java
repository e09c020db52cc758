/*
 * Thin wrapper on android.util.Log; logError joins code and message with one space, e.g. 404 and
 * "x" give "404 x".
 */
package cn.uc.paysdk.log2;

import android.util.Log;

public class LogUtil2 {
    public static void logError(String tag, int code, String msg) {
        Log.e(tag, code + " " + msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
