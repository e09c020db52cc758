/*
 * Tracks whether the app is in the foreground by counting activities between onActivityStarted and
 * onActivityStopped. It logs an error-level line when that count leaves zero or returns to it. The
 * other lifecycle callbacks do nothing.
 */
package com.EvmeNex.BOG2.pangu.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows whether the app is in the foreground by counting its started activities.
 */
public class AppStateListener implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "---AppStateListener";
    /**
     * Activities started but not yet stopped; only the start and stop callbacks change it.
     */
    private int startedActivities;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only the step from 0 to 1 logs.
        if (startedActivities++ == 0) {
            LogUtil.e(TAG, "app to foreground");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new count, so only the step from 1 to 0 logs.
        if (--startedActivities == 0) {
            LogUtil.e(TAG, "app to background");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
