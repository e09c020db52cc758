package com.dravovik.crashsight.proguard;

/**
 * The native-symbol and memory parts report through this; it hands on to CrashLog.
 */
public final class ErrorReporter {
    private ErrorReporter() {}

    public static void report(Exception e) {
        CrashLog.error(e);
    }

    public static void logMessage(String message) {
        CrashLog.error("%s", message);
    }

    public static void logError(Throwable t) {
        CrashLog.error(t);
    }
}
