package cn.uc.paysdk.log;

import android.content.Context;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.log.appender.AbstractAppender;
import cn.uc.paysdk.log.appender.DirectAppender;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The log pipeline's shared state: where log files live, how many are kept, and the source of the
 * device header (set by Logger.initInstance).
 */
public class LogContext {
    /**
     * One thread, so records reach their files in the order they were handed on. Assigned before
     * anything that loads FileAppender.
     */
    public static final Executor FILE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Reads stored records back for the upload payload (JsonBatchFormatter.parseEntries). The
     * caller may hand it a LogProcessor through setProcessor.
     */
    public static final AbstractAppender M9_LOG_ENCODER = new DirectAppender();

    private static final String LOG_DIR_NAME = "logs";

    private static final int MAX_LOG_FILES = 10;

    private static final LogContext instance = new LogContext();

    private final Config config = new Config();

    ContextInfo systemProxy;

    public static LogContext getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public ContextInfo getSystemProxy() {
        return systemProxy;
    }

    /**
     * files/logs of the SDK's context.
     */
    public String getInternalLogPath() {
        return new File(CommonVars.context.getFilesDir(), LOG_DIR_NAME).getAbsolutePath();
    }

    public static class Config {
        public int getMaxLogFiles() {
            return MAX_LOG_FILES;
        }
    }

    /**
     * The values that go into the device header of an upload (LogInfoBuilder).
     */
    public interface ContextInfo {
        String getUserId();

        String getSimOperator();

        String getSdkVersion();

        String getPhoneNumber();

        String getOs();

        String getOsName();

        String getNetworkType();

        String getEquipmentModel();

        String getMac();

        long getInternalStorageAvailable();

        long getExternalStorageAvailable();

        String getImsi();

        String getImei();

        String getGameSdkVersion();

        String getGameId();

        Context getContext();

        String getChannelId();

        String getGameBizId();

        String getGameSdkCi();

        String getSimIccid();

        String getUcid();

        String getUtdid();
    }
}
