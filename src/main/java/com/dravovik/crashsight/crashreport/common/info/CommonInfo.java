/*
 * Singleton of process facts. getInstance creates it with the first context, and peekInstance
 * returns it or null without creating it. The update methods overwrite public fields with current
 * values.
 */
package com.dravovik.crashsight.crashreport.common.info;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Process-wide facts a report carries; the memory monitor refreshes them with each snapshot.
 */
public final class CommonInfo {
    private static CommonInfo instance;
    private final Context context;
    public String appId;
    /** Server time less local time, from the last accepted response. */
    public long baseTime;
    /**
     * Wall-clock milliseconds of the last refresh call.
     */
    public long refreshTime;
    public long usedHeap;
    public int threadCount;
    public int importance;

    private CommonInfo(Context context) {
        this.context = context;
    }

    public static synchronized CommonInfo getInstance(Context context) {
        if (instance == null) {
            instance = new CommonInfo(context);
        }
        return instance;
    }

    public static synchronized CommonInfo peekInstance() {
        return instance;
    }

    public void refresh() {
        refreshTime = System.currentTimeMillis();
    }

    public void updateMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Heap in use is allocated heap minus its free part, e.g. 64 MB total with 24 MB free
        // gives 40 MB.
        usedHeap = runtime.totalMemory() - runtime.freeMemory();
    }

    public void updateThreads() {
        // An estimate of the live threads in the current thread's group.
        threadCount = Thread.activeCount();
    }

    public void updateStatus() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills in this process's importance; lower values mean more foreground.
        ActivityManager.getMyMemoryState(info);
        importance = info.importance;
    }
}
