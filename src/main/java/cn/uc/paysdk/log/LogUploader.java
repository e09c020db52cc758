package cn.uc.paysdk.log;

/**
 * Handed in by the caller: sends one stored log file (LogFileManager.cleanLogs).
 */
public interface LogUploader {
    void upload(String path);
}
