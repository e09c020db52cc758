package com.EvmeNex.BOG2.pangu.util;

import android.util.Log;

/**
 * Log front for the app. Errors are always written; debug lines only after init(true, ...).
 */
public class LogUtil {
    private static boolean debug;
    private static String tag = "---LogUtil";

    public static void init(boolean isDebug, String defaultTag) {
        debug = isDebug;
        tag = defaultTag;
    }

    public static void e(String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
