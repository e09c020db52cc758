/*
 * Holds the reporter's SharedPreferences and publishes them through a static instance that the
 * constructor sets; getInstance returns null until AppInfoManager has created one.
 */
package com.dravovik.crashsight.crashreport.common.info;

import android.content.SharedPreferences;

/**
 * The reporter's stored preferences; AppInfoManager creates it.
 */
public final class AppInfo {
    private static AppInfo instance;
    public final SharedPreferences sharedPreferences;

    AppInfo(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        instance = this;
    }

    public static AppInfo getInstance() {
        return instance;
    }
}
