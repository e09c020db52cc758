package com.dravovik.crashsight.proguard;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.CommonInfo;
import com.dravovik.crashsight.crashreport.common.info.SightPkg;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;
import com.dravovik.crashsight.protobuf.InvalidProtocolBufferException;

import java.util.Map;
import java.util.UUID;

public final class ReportRequest implements Runnable {
    private final Context context;
    private final int type;
    private final byte[] body;
    private final String appName;
    private final UploadListener listener;
    private final UploadListener fallbackListener;
    private final CommonInfo commonInfo;
    private final StrategyManager strategy;
    private final HttpUploader hostInfo;
    private final UploadManager manager;
    private int retryTimes = 2;
    private int timeout = 30000;
    private String sessionId = null;
    private int callCount = 0;
    private long totalTime = 0L;
    private long elapsedTime = 0L;
    private final int sdkType;
    private boolean syncMode = false;
    private final Map<String, String> extras;

    public ReportRequest(Context context, int type, int sdkType, byte[] body, String sessionId,
                         String appName, UploadListener listener, boolean flag, boolean syncMode) {
        this(context, type, sdkType, body, sessionId, appName, listener, 2, 30000, syncMode, null);
    }

    public ReportRequest(Context context, int type, int sdkType, byte[] body, String sessionId,
                         String appName, UploadListener listener, int retryCount, int timeout,
                         boolean syncMode, Map<String, String> extras) {
        this.context = context;
        this.commonInfo = CommonInfo.getInstance(context);
        this.body = body;
        this.strategy = StrategyManager.getInstance();
        this.hostInfo = HttpUploader.getInstance(context);
        this.manager = UploadManager.peekInstance();
        this.type = type;
        this.sessionId = sessionId;
        this.appName = appName;
        this.listener = listener;
        this.fallbackListener = this.manager.listener;
        this.sdkType = sdkType;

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
        this.callCount++;
        this.totalTime += elapsed;
    }

    public final void addElapsed(long delta) {
        this.elapsedTime += delta;
    }

    private static String ensureUuid(String uuid) {
        if (uuid != null && uuid.trim().length() > 0) {
            try {
                uuid = String.format("", uuid, UUID.randomUUID().toString());
            } catch (Throwable t) {
                CrashLog.tryReport(t);
                return uuid;
            }
        }
        return uuid;
    }

    @Override
    public final native void run();

    private native void a(SightPkg.ResponsePkg responsePkg, boolean success, int statusCode,
                          String error);

    private native boolean a(SightPkg.ResponsePkg responsePkg, CommonInfo commonInfo,
                             StrategyManager strategyManager) throws InvalidProtocolBufferException;
}
