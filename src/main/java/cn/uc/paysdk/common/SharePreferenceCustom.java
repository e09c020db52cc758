package cn.uc.paysdk.common;

import android.content.Context;

/**
 * The SDK's user data, kept in SharedPreferences.
 */
public class SharePreferenceCustom {
    private static final String USERDATA_PREFS = "cn.uc.paysdk.userdata";

    /**
     * null when the key is not stored.
     */
    public static String getUserdata(Context context, String key) {
        return context.getSharedPreferences(USERDATA_PREFS, Context.MODE_PRIVATE).getString(key, null);
    }
}
