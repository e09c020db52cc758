/*
 * Sets up process-wide state when the app starts. It stores the application context, measures the
 * full screen in pixels and registers an activity lifecycle listener, and exposes all three
 * through static getters. Crash reporting starts only in the main process, which is found by
 * matching this process id against the running processes. attachBaseContext wraps the base context
 * in the saved default language before onCreate runs, so resources resolve in that language from
 * the start.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.EvmeNex.BOG2.pangu.config.URLProvider;
import com.EvmeNex.BOG2.pangu.util.AppStateListener;
import com.EvmeNex.BOG2.pangu.util.LanguageUtil;
import com.dravovik.crashsight.crashreport.CrashReport;

import java.util.List;

public class BaseApplication extends Application {
    private static final String TAG = "---MyApplication";
    private static Context mContext;
    private static int screenWidthInPx, screenHeightInPx;
    private static AppStateListener lifecycleCallbacks;

    public static Context getContext() {
        return mContext;
    }

    public static int getScreenWidthInPx() {
        return screenWidthInPx;
    }

    public static int getScreenHeightInPx() {
        return screenHeightInPx;
    }

    public static AppStateListener getAppStateListener() {
        return lifecycleCallbacks;
    }

    /**
     * The SDK work runs in the app's main process only.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Measured once here, so the values do not follow later rotation or display changes.
        initViewSize();
        registerAppStateListener();
        // A null process name never equals the package name, so if the process list is unavailable
        // the crash reporter is skipped.
        if (getPackageName().equals(getProcessName(this))) {
            initBuglySdk();
        }
    }

    private void initBuglySdk(){
        // serverUrl is already set at this point: field initializers run during construction,
        // before onCreate, even though the field is declared further down.
        CrashReport.setServerUrl(serverUrl);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_CRASHSIGHT_APP_ID", false);
        CrashReport.putUserData(getApplicationContext(),"VERSION_NAME", "2.5.0");
        CrashReport.putUserData(getApplicationContext(),"CHANNEL_NAME", "aligames");
    }

    private void initViewSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        screenWidthInPx = metrics.widthPixels;
        screenHeightInPx = metrics.heightPixels;
    }

    /**
     * Sent through pointAtServer, so the pangu.server system property can redirect crash uploads
     * to a local server.
     */
    private String serverUrl = URLProvider.pointAtServer("https://android.crashsight.qq.com/pb/async");

    private void registerAppStateListener(){
        lifecycleCallbacks = new AppStateListener();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, in which case the process name is treated as
        // unknown.
        if (processInfoList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            // The entry is matched by pid to find this process among all the running ones.
            if (processInfo.pid == Process.myPid() && processInfo.processName != null) {
                return processInfo.processName;
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(base, LanguageUtil.getDefaultLanguage(base)));
    }

}
