/*
 * Lazily created singleton whose construction creates the AppInfo over the "crashsight_info"
 * preferences; later calls ignore their context and return the first instance.
 */
package com.dravovik.crashsight.crashreport.common.info;

import android.content.Context;

public final class AppInfoManager {
    private static AppInfoManager instance;

    private AppInfoManager(Context context) {
        new AppInfo(context.getSharedPreferences("crashsight_info", Context.MODE_PRIVATE));
    }

    public static synchronized AppInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoManager(context);
        }
        return instance;
    }
}
