/*
 * Queues log lines onto one daemon thread, which appends them to a size-capped in-memory buffer or
 * hands them to native code, and returns the buffer as zipped bytes. init must run first: until
 * then writeAsync drops every line and neither buffer nor executor exists. logThrowable and
 * writeAsync feed writeLog, which chooses by useBuffer between appendToBuffer with formatLine and
 * the native e. LOCK guards the buffer and maxLogSize.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LogWriter {

    /**
     * Public switch: when false, new lines are dropped and getLogBytes returns null in buffer
     * mode.
     */
    public static boolean enabled = true;
    private static StringBuilder logBuffer;

    /**
     * Chooses between the Java buffer and native code, both when writing and when getLogBytes
     * reads.
     */
    private static boolean useBuffer = true;
    /**
     * Buffer cap in characters, kept within 0 to 30720 by setMaxLogSize.
     */
    private static int maxLogSize = 30720;
    private static boolean initialized;
    private static final Object LOCK = new Object();
    private static StringBuilder pendingBuffer;
    private static ExecutorService executor;
    private static String processName;
    private static boolean flushing;
    private static SimpleDateFormat dateFormat;
    private static int pendingCount;
    private static Context appContext;
    private static String logDir;
    private static String logPath;
    private static LogFile logFile;
    private static boolean closed;

    static {
        try {
            dateFormat = new SimpleDateFormat("");
        } catch (Throwable t) {
            CrashLog.error(t.getCause());
        }
    }

    /**
     * A file recreated empty on construction and appended to as UTF-8; while valid is false every
     * append returns false.
     */
    public static final class LogFile {
        private String path;
        private File file;
        private boolean valid;
        private long writtenBytes;
        private long maxBytes;

        public LogFile(String filePath) {
            maxBytes = 30720L;
            // A null or empty path leaves valid false and file null, so no append ever writes.
            if (filePath == null || filePath.equals("")) {
                return;
            }
            path = filePath;
            valid = createFile();
        }

        private boolean createFile() {
            try {
                file = new File(path);
                // An existing file is deleted so each LogFile starts empty; a failed delete or
                // create marks it invalid.
                if (file.exists() && !file.delete()) {
                    valid = false;
                    return false;
                } else if (!file.createNewFile()) {
                    valid = false;
                    return false;
                } else {
                    return true;
                }
            } catch (Throwable t) {
                CrashLog.warn(t);
                valid = false;
                return false;
            }
        }

        public final boolean append(String data) {
            if (!valid) {
                return false;
            }

            FileOutputStream fos = null;
            try {
                // Opened in append mode and closed on every call, so no handle is held between
                // appends.
                fos = new FileOutputStream(file, true);
                byte[] bytes = data.getBytes("UTF-8");
                fos.write(bytes);
                fos.flush();
                fos.close();
                writtenBytes += bytes.length;
                valid = true;
            } catch (Throwable t) {
                try {
                    CrashLog.warn(t);
                    // A failed write marks the file invalid for good; later appends do not retry.
                    valid = false;
                    return false;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // The stream was already closed above, and closing a closed FileOutputStream has no
            // effect, so this returns true.
            try {
                fos.close();
                return true;
            } catch (IOException e) {
                return true;
            }
        }
    }

    public static void setMaxLogSize(int size) {
        synchronized (LOCK) {
            maxLogSize = size;
            // Clamp: -5 becomes 0, 50000 becomes 30720, 1000 stays 1000.
            if (size < 0) {
                maxLogSize = 0;
            } else if (size > 30720) {
                maxLogSize = 30720;
            }
        }
    }

    public static void logThrowable(String tag, String level, Throwable t) {
        if (t == null) {
            return;
        }

        String message = t.getMessage();
        if (message == null) {
            message = "";
        }

        // Text is the message, or nothing, a newline, then the full printStackTrace output
        // including causes.
        StringBuilder sb = new StringBuilder();
        sb.append(message);
        sb.append('\n');

        CharSequence description = "";
        if (t != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
            description = sw.toString();
        }

        sb.append(description);
        writeAsync(tag, level, sb.toString());
    }

    public synchronized static void writeAsync(final String tag, final String level, final String message) {
        // Silently drops the line before init or while disabled.
        if (!initialized || !enabled) {
            return;
        }

        try {
            // One worker runs tasks in submission order, so lines keep the order of writeAsync
            // calls; a rejected task is reported to CrashLog.error.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    writeLog(tag, level, message);
                }
            });
        } catch (Exception e) {
            CrashLog.error(e);
        }
    }

    /**
     * Starts the capture into the in-memory buffer; later calls keep the first start.
     */
    public static void init(Context context) {
        synchronized (LOCK) {
            if (initialized) {
                return;
            }
            appContext = context;
            logBuffer = new StringBuilder();
            // A daemon thread, so pending log work does not keep the process from exiting.
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "CrashSight-Log");
                thread.setDaemon(true);
                return thread;
            });
            initialized = true;
        }
    }

    private synchronized static void writeLog(String tag, String level, String message) {

        if (useBuffer) {
            appendToBuffer(tag, level, message);
        } else {
            e(tag, level, message);
        }
    }

    private native static void e(String tag, String level, String content);

    private synchronized static void appendToBuffer(String tag, String level, String message) {
        // Reached through the executor, so this is the log thread's id, not the caller's.
        int tid = Process.myTid();
        String line = formatLine(tag, level, message, tid);
        synchronized (LOCK) {
            try {
                logBuffer.append(line);
                // Trims from the front until the buffer is below maxLogSize; the length check ends
                // the loop on an empty buffer, as happens when maxLogSize is 0.
                while (logBuffer.length() > 0 && logBuffer.length() >= maxLogSize) {
                    logBuffer.delete(0, logBuffer.indexOf("") + 1);
                }
            } catch (Throwable t) {
                if (!CrashLog.error(t)) {
                    t.printStackTrace();
                }
            }
        }
    }

    private static String formatLine(String tag, String level, String message, long tid) {
        // Line layout: date, pid-tid, level/tag, message, then a newline.
        return dateFormat.format(new Date()) + " " + Process.myPid() + "-" + tid + " " + level + "/" + tag + ": "
                + message + "\n";
    }

    public static byte[] getLogBytes() {
        if (useBuffer) {
            if (!enabled) {
                return null;
            }

            File file = null;
            String text;
            synchronized (LOCK) {
                // Copies under LOCK so zipping runs without holding it.
                text = logBuffer.toString();
            }
            return CrashUtils.zipToBytes(file, text,
                    "crashsightlog.txt");
        }

        // Outside buffer mode the bytes come from native code.
        return b();
    }

    private native static byte[] b();
}
