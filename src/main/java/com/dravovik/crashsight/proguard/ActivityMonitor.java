/*
 * Samples the process's memory and open file descriptor count on its own thread every intervalMs,
 * keeps the samples in preallocated MemoryMonitor snapshots and publishes their rendered text in
 * the shared MemoryMonitor.stringBuffer. The constructor must run before run(), because it sets up
 * the static MemoryMonitor state. It also registers, once per process, activity callbacks that
 * flip the static paused flag. A pause makes the loop block on the static semaphore until the next
 * resume releases it, so sampling stops while no activity is in front.
 */
package com.dravovik.crashsight.proguard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.dravovik.crashsight.crashreport.crash.jni.NativeCrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public final class ActivityMonitor implements Runnable {

    /**
     * Static and replaced by each constructor; the callback reads the field when it fires, so it
     * releases the semaphore of the newest monitor.
     */
    private static Semaphore semaphore;
    /**
     * Volatile because activity callbacks write it on the main thread while the sampling thread
     * reads it.
     */
    private static volatile boolean paused;
    /**
     * Registered at most once per process; a later constructor sees it set and returns after its
     * setup is already done.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private final Context context;
    private final int intervalMs;
    private final int maxDepth;
    private final List<MemoryMonitor.MemorySnapshot> records;
    private int index;
    private final ActivityManager.RunningAppProcessInfo processInfo =
            new ActivityManager.RunningAppProcessInfo();

    /**
     * snapshotCount sets the number of preallocated snapshots and the shared buffer capacity. For
     * example, 10 gives 10 records and a 10240-character buffer.
     */
    public ActivityMonitor(Context context, int intervalMs, int maxDepth, int snapshotCount) {
        // Cleared so a new monitor starts sampling even if an earlier pause left the flag set.
        paused = false;
        this.context = context;
        this.intervalMs = intervalMs;
        this.maxDepth = maxDepth;
        // Starts with no permits, so acquire() in run() blocks until a resume releases one.
        semaphore = new Semaphore(0);
        records = new ArrayList<>(snapshotCount);
        MemoryMonitor.stringBuffer = new StringBuffer(snapshotCount * 1024);
        MemoryMonitor.setReporter(NativeCrashHandler.getInstance());
        MemoryMonitor.initTotalMemory();
        for (int count = 0; count < snapshotCount; count++) {
            records.add(new MemoryMonitor.MemorySnapshot());
        }
        index = 0;
        // Must follow initTotalMemory(), since foregroundThreshold() scales by
        // MemorySnapshot.totalMem.
        MemoryMonitor.setThreadCount(Offsets.foregroundThreshold());

        if (Build.VERSION.SDK_INT >= 14) {
            Application app =
                    context.getApplicationContext() instanceof Application
                            ? (Application) context.getApplicationContext()
                            : null;
            // Without an Application no callbacks are registered, paused stays false and the loop
            // never waits.
            if (app != null) {
                try {
                    if (lifecycleCallbacks != null) {
                        return;
                    }
                    lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                        public final void onActivityResumed(Activity activity) {
                            // Wake the waiting run loop when returning from background
                            if (paused) {
                                // Cleared before the release so the woken loop sees false and
                                // leaves its wait; releasing only when paused keeps permits from
                                // piling up over resumes that had no pause.
                                paused = false;
                                semaphore.release();
                            }
                        }

                        public final void onActivityPaused(Activity activity) {
                            // The loop checks this only at the top of each pass, so a pass already
                            // under way still finishes its sample.
                            paused = true;
                        }

                        public final void onActivityCreated(Activity activity, Bundle bundle) {
                        }

                        public final void onActivityStarted(Activity activity) {
                        }

                        public final void onActivityStopped(Activity activity) {
                        }

                        public final void onActivitySaveInstanceState(Activity activity,
                                                                      Bundle bundle) {
                        }

                        public final void onActivityDestroyed(Activity activity) {
                        }
                    };
                    app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Every intervalMs takes a memory snapshot into the ring of records and renders them into
     * MemoryMonitor.stringBuffer; while the app is in the background it waits on the semaphore.
     */
    @Override
    public final void run() {
        while (true) {
            try {
                while (paused) {
                    semaphore.acquire();
                }
                MemoryMonitor.refreshRssVss();
                String[] fds = new File("/proc/self/fd").list();
                // -1 marks a directory that could not be listed.
                MemoryMonitor.setFdCount(fds == null ? -1 : fds.length);
                MemoryMonitor.recordSnapshot(records, index++);
                // Formatted outside the lock, so the lock is held only while the text is copied
                // in; a reader locking the same buffer never sees it empty or half filled.
                String text = MemoryMonitor.formatSnapshots(records);
                synchronized (MemoryMonitor.stringBuffer) {
                    MemoryMonitor.stringBuffer.setLength(0);
                    MemoryMonitor.stringBuffer.append(text);
                }
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                // Interruption, while waiting or sleeping, ends the thread for good.
                return;
            } catch (Throwable t) {
                ErrorReporter.logError(t);
                return;
            }
        }
    }
}
