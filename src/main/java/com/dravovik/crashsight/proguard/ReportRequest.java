/*
 * Uploads one packet body to the strategy's server URL with retries, then reports the outcome to a
 * listener and to the upload manager's listener. The constructor captures the shared CommonInfo,
 * StrategyManager, HttpUploader and UploadManager; UploadManager.peekInstance must already return
 * an instance, since its listener is read. run posts through HttpUploader, passing this so
 * recordCall and addElapsed can gather timing, decodes with PacketCodec and checks with
 * isAccepted, which also sets commonInfo.baseTime.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.CommonInfo;
import com.dravovik.crashsight.crashreport.common.info.SightPkg;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Map;
import java.util.UUID;

public final class ReportRequest implements Runnable {
    private final Context context;
    private final int type;
    private final byte[] body;
    private final String secretKey;
    private final UploadListener listener;
    private final UploadListener fallbackListener;
    private final CommonInfo commonInfo;
    private final StrategyManager strategy;
    private final HttpUploader httpUploader;
    private final UploadManager manager;
    private int retryTimes = 2;
    private int timeout = 30000;
    private String secretId = null;
    private int callCount = 0;
    private long totalTime = 0L;
    private long elapsedTime = 0L;
    private final int cmd;
    private boolean syncMode = false;
    private final Map<String, String> extras;

    public ReportRequest(Context context, int type, int cmd, byte[] body, String secretId,
                         String secretKey, UploadListener listener, boolean flag, boolean syncMode) {
        // Uses 2 tries, timeout 30000 and no extras.
        this(context, type, cmd, body, secretId, secretKey, listener, 2, 30000, syncMode, null);
    }

    public ReportRequest(Context context, int type, int cmd, byte[] body, String secretId,
                         String secretKey, UploadListener listener, int retryCount, int timeout,
                         boolean syncMode, Map<String, String> extras) {
        this.context = context;
        this.commonInfo = CommonInfo.getInstance(context);
        this.body = body;
        this.strategy = StrategyManager.getInstance();
        this.httpUploader = HttpUploader.getInstance(context);
        this.manager = UploadManager.peekInstance();
        this.type = type;
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.listener = listener;
        // Read at construction, so a later change to the manager's listener is not seen.
        this.fallbackListener = this.manager.listener;
        this.cmd = cmd;

        // Non-positive values keep the defaults, so retryCount 0 still gives 2 tries and run
        // always makes at least one.
        if (retryCount > 0) {
            this.retryTimes = retryCount;
        }

        if (timeout > 0) {
            this.timeout = timeout;
        }

        this.syncMode = syncMode;
        this.extras = extras;
    }

    public final void recordCall(long elapsed) {
        // Counts calls and sums their elapsed time.
        this.callCount++;
        this.totalTime += elapsed;
    }

    public final void addElapsed(long delta) {
        this.elapsedTime += delta;
    }

    private static String ensureUuid(String uuid) {
        // A null or blank value is returned unchanged.
        if (uuid != null && uuid.trim().length() > 0) {
            try {
                uuid = String.format("", uuid, UUID.randomUUID().toString());
            } catch (Throwable t) {
                CrashLog.warn(t);
                return uuid;
            }
        }
        return uuid;
    }

    /**
     * Posts the body to the server URL up to retryTimes times, until an answer decodes and is
     * accepted, then tells the listeners once.
     */
    @Override
    public final void run() {
        SightPkg.ResponsePkg response = null;
        // response and error keep only the last attempt's outcome.
        String error = null;
        for (int i = 0; i < this.retryTimes; i++) {
            byte[] answer = this.httpUploader.postPacket(this.strategy.serverUrl, this.body, this, this.extras);
            response = PacketCodec.decodeResponse(answer);
            try {
                if (isAccepted(response, this.commonInfo, this.strategy)) {
                    notifyEnd(response, true, response.getResult(), null);
                    return;
                }
                // A null answer gives "no answer"; any other rejection gives "answer not
                // accepted".
                error = answer == null ? "no answer" : "answer not accepted";
            } catch (InvalidProtocolBufferException e) {
                error = e.getMessage();
            }
        }
        // After every try fails, the status is the last response's result, or -1 when none
        // decoded.
        notifyEnd(response, false, response == null ? -1 : response.getResult(), error);
    }

    private void notifyEnd(SightPkg.ResponsePkg responsePkg, boolean success, int statusCode,
                          String error) {
        CrashLog.info("[Upload] cmd %d ends: %b %d %s", this.cmd, success, statusCode, error);
        if (this.listener != null) {
            this.listener.onUploadEnd(responsePkg, success, statusCode, error);
        }
        // Skipped when it is the same object as listener, so no listener is told twice.
        if (this.fallbackListener != null && this.fallbackListener != this.listener) {
            this.fallbackListener.onUploadEnd(responsePkg, success, statusCode, error);
        }
    }

    /**
     * A response is accepted when its result is 0 and it carries the server time, whose offset
     * from local time is kept in commonInfo.baseTime.
     */
    private boolean isAccepted(SightPkg.ResponsePkg responsePkg, CommonInfo commonInfo,
                             StrategyManager strategyManager) throws InvalidProtocolBufferException {
        if (responsePkg == null || responsePkg.getResult() != 0 || responsePkg.getServerTime() <= 0) {
            return false;
        }
        // Offset is server minus local: server 5000 and local 4200 give 800, so local time plus
        // baseTime estimates server time.
        commonInfo.baseTime = responsePkg.getServerTime() - System.currentTimeMillis();
        return true;
    }
}
