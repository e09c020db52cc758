/*
 * Application subclass whose onCreate runs BaseApplication's start-up, then logs a message when
 * SDKHelper.isBackground reports false for this process.
 */
package com.EvmeNex.BOG2.pangu.sdk;

import android.util.Log;

import cn.uc.gamesdk.SDKHelper;

import com.EvmeNex.BOG2.pangu.core.BaseApplication;

public class MainApplication extends BaseApplication {
    public static final String TAG = "---MainApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        if (!SDKHelper.isBackground(this)) {
            Log.e(TAG, "onCreate: SDK所属的子进程");
        }
    }
}
