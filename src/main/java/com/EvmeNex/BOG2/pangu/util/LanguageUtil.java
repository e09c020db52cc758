/*
 * Stores the game's locale as a language tag and applies a locale in one of two ways.
 * updateConfiguration mutates the context's resources and the JVM default. attachBaseContext
 * instead returns a new context configured with the locale.
 */
package com.EvmeNex.BOG2.pangu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The game's language: saved under "GameDefaultLanguage" in its own preferences file, else the
 * system's.
 */
public class LanguageUtil {
    private static final String KEY = "GameDefaultLanguage";

    public static SharedPreferences getLanguageSP(Context context) {
        return context.getSharedPreferences("GameLanguage", Context.MODE_PRIVATE);
    }

    public static Locale getDefaultLanguage(Context context) {
        String saved = getLanguageSP(context).getString(KEY, null);
        // With no saved tag, it falls back to the first locale of the system resources, not of the
        // app's own configuration.
        if (saved == null) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        // Reads back the tag that changeGameLanguage wrote with toLanguageTag, e.g. "zh-CN".
        return Locale.forLanguageTag(saved);
    }

    public static void changeGameLanguage(Context context, Locale locale) {
        // apply writes to disk asynchronously, but the new value is readable from these
        // preferences at once.
        getLanguageSP(context).edit().putString(KEY, locale.toLanguageTag()).apply();
    }

    /**
     * Changes the process-wide default Locale and updates the given context's resources in place.
     */
    public static void updateConfiguration(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Leaves the given context untouched: it copies its configuration, sets the locale and returns
     * a new context built from it.
     */
    public static Context attachBaseContext(Context context, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
