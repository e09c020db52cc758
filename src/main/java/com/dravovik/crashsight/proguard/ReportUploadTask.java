/*
 * Uploads one attachment held in a ReportInfo as a Runnable that UploadManager queues. run builds
 * the target URL through HttpUploader, posts the data with retries, updates the manager's byte and
 * time counters on success and reports the outcome to the listener once. While posting,
 * HttpUploader calls back into recordSent and addWaitTime, so the task builds up its own sent-byte
 * and wait-time totals across tries. secretId and secretKey are package-visible because
 * HttpUploader reads them to sign each post.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.AppInfoManager;
import com.dravovik.crashsight.crashreport.common.info.ReportInfo;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;

public final class ReportUploadTask implements Runnable {
    private final Context context;
    private final UploadListener callback;
    private final HttpUploader httpUploader;
    private final ReportInfo reportInfo;
    private final int uploadType;
    final String secretId;
    final String secretKey;
    private int maxRetries = 2;
    private int timeoutMillis = 10000;
    private int sentCount = 0;
    private long sentBytes = 0;
    private long waitTime = 0;


    private ReportUploadTask(Context context, int uploadType,
            ReportInfo reportInfo, String secretId,
            String secretKey, UploadListener callback, int maxRetries, int timeout) {
        this.context = context;

        AppInfoManager.getInstance(context);

        this.reportInfo = reportInfo;
        StrategyManager.getInstance();
        this.httpUploader = HttpUploader.getInstance(context);
        UploadManager.peekInstance();
        this.callback = callback;
        this.uploadType = uploadType;
        this.secretId = secretId;
        this.secretKey = secretKey;

        this.maxRetries = 2;
        this.timeoutMillis = 10000;
    }

    public ReportUploadTask(Context context, int reportType, int uploadType,
            ReportInfo reportInfo, String secretId,
            String secretKey, UploadListener callback, boolean useRetry, boolean isSync) {
        this(context, uploadType, reportInfo, secretId, secretKey, callback, 2, 10000);
    }

    /**
     * Called by HttpUploader.uploadAttachment once per written post; two tries of a 1,000-byte
     * attachment give a count of 2 and 2,000 bytes.
     */
    public final void recordSent(long sentSize) {
        sentCount += 1;
        sentBytes += sentSize;
    }

    /**
     * Adds the elapsed time of each uploadAttachment call, whether it failed or not.
     */
    public final void addWaitTime(long waitTime) {
        this.waitTime += waitTime;
    }

    private String attachmentUrl() {
        return httpUploader.attachmentUrl(this, reportInfo);
    }


    private void notifyEnd(Object responseObj, boolean abort, int status,
            String message, int tries) {
        CrashLog.info("[Upload] attachment %s: %s after %d tries", reportInfo.name, message, tries);
        if (callback != null) {
            // abort is the inverse of success, so the listener's second argument is true only when
            // the upload went through.
            callback.onUploadEnd(responseObj, !abort, status, message);
        }
    }

    private native String a(String url, String method, byte[] body);

    private native boolean a(byte[] response);

    private boolean upload(String url, byte[] body) {
        // A null URL or body fails the try without any network call.
        return url != null && body != null && httpUploader.uploadAttachment(this, reportInfo, url, body);
    }

    /**
     * Sends the attachment up to maxRetries times, keeps the manager's counters and tells the
     * callback once.
     */
    @Override
    public final void run() {
        // Built once, so every retry goes to the same URL even if the strategy's server URL
        // changes in the meantime.
        String url = attachmentUrl();
        boolean sent = false;
        int tries = 0;
        // With maxRetries 2, a failed first try followed by a successful second ends the loop with
        // sent true and tries 2; two failures end it with sent false and tries 2.
        while (!sent && tries < maxRetries) {
            tries++;
            sent = upload(url, reportInfo.data);
        }
        UploadManager manager = UploadManager.peekInstance();
        // When no manager exists yet, only the callback is told.
        if (manager != null && sent) {
            manager.addUploadedBytes(reportInfo.data.length, true);
            manager.setLastUploadTime(uploadType, System.currentTimeMillis());
        }
        // Status 0 and the message uploaded on success; -1 and upload failed otherwise.
        notifyEnd(null, !sent, sent ? 0 : -1, sent ? "uploaded" : "upload failed", tries);
    }
}
