/*
 * Entry point of the crash reporter. initCrashReport wires the app context, app id, log capture,
 * upload manager and a monitor thread, then chains an uncaught-exception handler. postException
 * packs the error, the collected user data and the captured log into a CrashDetail protobuf. It
 * wraps that in a request packet with cmd 630, queues it on UploadManager and can wait on a latch
 * that the upload listener releases. All state is static: appContext marks initialization and
 * userData gathers key/value pairs across calls.
 */
package com.dravovik.crashsight.crashreport;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.CommonInfo;
import com.dravovik.crashsight.crashreport.common.info.SightPkg;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;
import com.dravovik.crashsight.proguard.ActivityMonitor;
import com.dravovik.crashsight.proguard.CrashUtils;
import com.dravovik.crashsight.proguard.LogWriter;
import com.dravovik.crashsight.proguard.PacketCodec;
import com.dravovik.crashsight.proguard.UploadListener;
import com.dravovik.crashsight.proguard.UploadManager;
import com.google.protobuf.ByteString;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CrashReport {
    /** The cmd of a crash or engine report packet. */
    public static final int CMD_CRASH = 630;
    /**
     * A concurrent map, so putUserData can run while another thread, such as a crashing one,
     * builds a report from it.
     */
    private static final Map<String, String> userData = new ConcurrentHashMap<String, String>();
    /**
     * Non-null only after initCrashReport; it acts as the init flag and as the fallback context
     * for postException.
     */
    private static Context appContext;

    private CrashReport() {}

    public static void setServerUrl(String url) {
        // Stored on the strategy singleton and independent of initCrashReport, so it can be called
        // before or after it.
        StrategyManager.getInstance().serverUrl = url;
    }

    /**
     * Starts the log capture, the upload queue and the memory monitor, and reports uncaught
     * exceptions before handing them on to the handler that was set before. Later calls do nothing.
     */
    public static synchronized void initCrashReport(Context context, String appId, boolean debug) {
        if (appContext != null) {
            return;
        }
        // Prefers the application context so that a passed-in activity is not kept for the process
        // lifetime; it falls back to the given context when that is null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        CommonInfo.getInstance(appContext).appId = appId;
        LogWriter.init(appContext);
        UploadManager.getInstance(appContext);
        CrashUtils.startNamedThread(new ActivityMonitor(appContext, 10000, 0, 10), "CrashSight-Monitor");
        // Captured before replacing it, so every crash still reaches the handler that was set
        // earlier, when one exists.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // sync is true, so the report is sent, or 10 s pass, before the earlier handler
                // runs.
                postException(appContext, e.getClass().getName(), e.getMessage(), CrashUtils.stackTraceToString(e), true);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static void putUserData(Context context, String key, String value) {
        // A null key or value is dropped silently; a repeated key overwrites its value.
        if (key != null && value != null) {
            userData.put(key, value);
        }
    }

    /**
     * Uploads a report packet with the error, the user data and the captured log; with sync it
     * waits for the answer, at most 10 s. False before initCrashReport.
     */
    public static boolean postException(Context context, String type, String message, String stack, boolean sync) {
        UploadManager manager = UploadManager.peekInstance();
        Context ctx = context != null ? context : appContext;
        if (manager == null || ctx == null) {
            return false;
        }
        // A null message or stack becomes an empty string, and the time is taken at build.
        SightPkg.CrashDetail.Builder detail = SightPkg.CrashDetail.newBuilder().setType(type)
                .setMessage(message == null ? "" : message).setStack(stack == null ? "" : stack)
                .putAllUserData(userData).setTime(System.currentTimeMillis());
        // The log is attached only when the writer returns bytes.
        byte[] log = LogWriter.getLogBytes();
        if (log != null) {
            detail.setLog(ByteString.copyFrom(log));
        }
        // A latch of one, released by the listener whatever the outcome, since onUploadEnd counts
        // down on success and failure alike.
        final CountDownLatch done = new CountDownLatch(1);
        manager.uploadPacketDefault(0, PacketCodec.buildRequest(ctx, CMD_CRASH, detail.build().toByteArray()), null, null,
                new UploadListener() {
                    @Override
                    public void onUploadEnd(Object response, boolean success, int status, String error) {
                        done.countDown();
                    }
                }, true);
        // Without sync, the method returns right after queuing; in both cases true means queued,
        // not delivered.
        if (sync) {
            try {
                // The boolean from await is ignored, so a timeout still returns true.
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }
}
