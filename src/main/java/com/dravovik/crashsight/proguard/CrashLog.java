package com.dravovik.crashsight.proguard;

import android.util.Log;

import java.util.Locale;

/**
 * The reporter's own log, written to logcat under one tag. The Throwable forms answer whether the
 * throwable was logged; callers print the stack trace themselves when it was not.
 */
public final class CrashLog {
    private static final String TAG = "CrashSight";

    private CrashLog() {}

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static boolean warn(Throwable t) {
        return log(Log.WARN, t);
    }

    public static boolean error(Throwable t) {
        return log(Log.ERROR, t);
    }

    private static boolean log(int priority, Throwable t) {
        if (t == null) {
            return false;
        }
        Log.println(priority, TAG, Log.getStackTraceString(t));
        return true;
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (Exception e) {
            return format;
        }
    }
}
