package com.dravovik.crashsight.crashreport;

import android.content.Context;

public final class CrashReport {
    private CrashReport() {}

    public static void setServerUrl(String url) {
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }

    public static void putUserData(Context context, String key, String value) {
    }
}
