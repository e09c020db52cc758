package cn.uc.paysdk.log.appender;

import android.text.TextUtils;

import cn.uc.paysdk.log.LogAppender;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;
import cn.uc.paysdk.log.LogUploader;
import cn.uc.paysdk.log.payload.LogFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executor;

/**
 * Both write paths end in writeToFile(context, true, event). The async path runs on fileExecutor, the
 * sync path on the caller's thread.
 */
public class FileAppender extends AbstractAppender {

    private static final String LOG_TAG = "FileAppender";
    /**
     * 文件操作的线程池
     */
    private static Executor fileExecutor;
    String filePath;
    private LogSink sink;
    private LogAppender delegate;
    private LogUploader uploader;

    static {
        // Defaults to LogContext.FILE_EXECUTOR. setFileExecutor is static, so it affects writes
        // that any instance submits after the call.
        fileExecutor = LogContext.FILE_EXECUTOR;
    }

    static void setFileExecutor(Executor executor) {
        fileExecutor = executor;
    }

    public void setSink(LogSink sink) {
        this.sink = sink;
    }

    public LogSink getSink() {
        return this.sink;
    }

    public void setDelegate(LogAppender delegate) {
        this.delegate = delegate;
    }

    public void setUploader(LogUploader uploader) {
        this.uploader = uploader;
    }

    public LogUploader getUploader() {
        return this.uploader;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return this.filePath;
    }

    @Override
    public void write(final LogContext context, final LogEvent event) {
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The throwable is caught inside the task, so a failed write is only printed and
                // never reaches the executor.
                try {
                    FileAppender.this.writeToFile(context, true, event);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    @Override
    public void writeSync(LogContext context, LogEvent event) {
        // Same as write, but blocking. Logger uses it for type 4 events. Failures are printed,
        // never rethrown.
        try {
            writeToFile(context, true, event);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The event's file name: its type name and day, e.g. "sys_20240101".
     */
    private String fileName(LogEvent event) {
        return LogFileUtil.typeName(event.getType()) + "_"
                + LogFileUtil.formatDate(new Date(event.time), "yyyyMMdd");
    }

    /**
     * Appends (append) or writes the formatted event as one writeString record to its file
     * under filePath, or under the log context's path when no filePath is set. An empty record is
     * not written.
     */
    private void writeToFile(LogContext context,
                          boolean append, LogEvent event) {
        String record = format(context, event);
        if (TextUtils.isEmpty(record)) {
            return;
        }
        File dir = new File(filePath != null ? filePath : context.getInternalLogPath());
        dir.mkdirs();
        try {
            LogFileUtil.writeString(new FileOutputStream(new File(dir, fileName(event)), append), record);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
