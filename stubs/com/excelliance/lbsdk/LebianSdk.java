// Stand-in for the split-package download and hot-update SDK (outside code, not part of this build).
// There is no update server here: an update query answers "no update". The split package's
// remaining resources are downloaded in steps on the main thread while the download is open.
package com.excelliance.lbsdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

public class LebianSdk {
    private static final String TAG = "LebianSdk";
    /** The update result for "no update"; 4 would mean an update is being installed. */
    public static final int RESULT_NO_UPDATE = 0;
    /** Bytes of game resources that the small package lacks, and the step of each download tick. */
    static final long TOTAL_SIZE = 8L * 1024 * 1024;
    static final long STEP = 1024 * 1024;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static long downloaded;
    private static boolean downloading;
    private static boolean privacyChecked;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            downloaded = Math.min(TOTAL_SIZE, downloaded + STEP);
            if (downloaded < TOTAL_SIZE) {
                handler.postDelayed(this, 100);
            } else {
                downloading = false;
            }
        }
    };

    public static void setPrivacyChecked(Application application) {
        privacyChecked = true;
    }

    /** Answers on the main thread; the query needs the privacy check first. */
    public static void queryUpdate(Context context, IQueryUpdateCallback callback, String extra) {
        if (!privacyChecked) {
            Log.w(TAG, "queryUpdate before setPrivacyChecked");
            return;
        }
        handler.post(() -> callback.onUpdateResult(RESULT_NO_UPDATE));
    }

    public static void twiceLoad(Context context) {
        Log.i(TAG, "twiceLoad");
    }

    public static boolean isSmallPkg(Context context) {
        return downloaded < TOTAL_SIZE;
    }

    public static boolean isDownloadFinished(Context context) {
        return downloaded >= TOTAL_SIZE;
    }

    public static long getTotalSize(Context context) {
        return TOTAL_SIZE;
    }

    public static long getCurrentDlSize(Context context) {
        return downloaded;
    }

    public static void openDownload(Context context) {
        if (!downloading && downloaded < TOTAL_SIZE) {
            downloading = true;
            handler.postDelayed(tick, 100);
        }
    }

    public static void closeDownload(Context context) {
        downloading = false;
        handler.removeCallbacks(tick);
    }

    public static String getResCachePath(Context context) {
        return new File(context.getFilesDir(), "lebian_res").getAbsolutePath();
    }
}
