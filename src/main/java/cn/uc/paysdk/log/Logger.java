/*
 * Passes log calls from the static helpers to one shared Logger, and each helper fixes a level and
 * a type number for its kind of event. log stamps a LogEvent with the current time and, while
 * flushed is false, parks it in pendingLogs. The first initInstance queues a FlushTask on the log
 * executor; that task drains the list and sets flushed. After that, each event goes straight to
 * dispatchEvent, which takes an appender from the writer and a formatter from the router by type.
 * init keeps each tag's outcome in initedTags, and CommonVarsSource serves header values read live
 * from CommonVars.
 */
package cn.uc.paysdk.log;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Static front over one shared Logger. Events reach log either through the log executor
 * (enqueue) or on the caller's thread (logDirect).
 */
public class Logger {
    public static final String JAVA_TAG = "JAVA";
    public static final String JNI_TAG = "JNI";
    public static final String TAG_FOR_PREFERENTIAL = "TAG_FOR_PREFERENTIAL";
    /**
     * w and e turn it into the code string "-1" when no code is given; d, i, f, report and
     * logDuration pass "-1" directly.
     */
    private static final int NO_CODE = -1;
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    private static final String ERROR = "error";
    private static final String END = "end";
    private static final String MARK_TAG = "mark";

    /**
     * Built in the static block and used by every static helper. setInstance swaps it, and only
     * calls made after the swap reach the new one.
     */
    private static Logger instance;
    /**
     * Single-threaded by default, so enqueued events and FlushTask run one at a time in the order
     * they were submitted; FlushTask's place behind earlier events depends on that order.
     */
    private static Executor logExecutor;
    /**
     * log reads it and FlushTask sets it, both while holding pendingLogs; none of these classes
     * sets it back to false.
     */
    boolean flushed;
    private final LogContext logContext;
    private final AppenderRouter router;
    private final LogWriter writer;
    /**
     * Holds the component passed to the most recent initInstance.
     */
    private String prefix;
    /**
     * Holds each tag's init outcome: true once initInstance succeeded, false after it threw.
     */
    private static final Map<String, Boolean> initedTags;
    /**
     * Holds the events logged before the first flush, in arrival order; the list is also the lock
     * that guards flushed.
     */
    List<LogEvent> pendingLogs;

    public static void setInstance(Logger logger) {
        instance = logger;
    }

    public static void setLogExecutor(Executor executor) {
        logExecutor = executor;
    }

    protected Logger() {
        this.prefix = "";
        this.pendingLogs = new ArrayList();
        this.logContext = LogContext.getInstance();
        this.router = new AppenderRouter();
        this.writer = new LogWriter();
    }

    public static LogContext getContext() {
        return instance.logContext;
    }

    public static void d(String module, String from, String message) {
        // Level 1, type 1. Type 1 events with an empty message are dropped by enqueue.
        instance.dispatch(1, 1, module, from, "-1", message, null, false, CommonVars.GAME_ID);
    }

    /**
     * Level 2, type 1. The game id is read from CommonVars when i is called.
     */
    public static void i(String module, String from, String message) {
        instance.dispatch(2, 1, module, from, "-1", message, null, false, CommonVars.GAME_ID);
    }

    public static void w(String module, String from, String message) {
        w(module, from, NO_CODE, message);
    }

    /**
     * The code becomes text here: e.g. 1001 becomes "1001" and NO_CODE becomes "-1".
     */
    public static void w(String module, String from, int code, String message) {
        instance.dispatch(3, 1, module, from, "" + code, message, null, false, CommonVars.GAME_ID);
    }

    public static void e(String module, String from, String message, String tag) {
        e(module, from, NO_CODE, message, false, tag);
    }

    public static void e(String module, String from, int code, String message,
                         String tag) {
        e(module, from, code, message, false, tag);
    }

    /**
     * The boolean goes to the object flag, and tag takes the slot that d, i and w fill with the
     * game id.
     */
    public static void e(String module, String from, int code, String message,
                         boolean object, String tag) {
        instance.dispatch(4, 1, module, from, "" + code, message, null, object, tag);
    }

    /**
     * Runs log on the calling thread, not the executor. The event is dropped when message
     * is empty.
     */
    public static void f(String module, String from, String message, boolean object,
                         String tag) {
        // Type 4 is also the type that dispatchEvent sends to writeSync. Once flushed, this event
        // is therefore written on the caller's thread; before that, it waits in pendingLogs and is
        // written from the log thread.
        instance.logDirect(6, 4, module, from, "-1", message, null, object, "", 0, tag);
    }

    public static void logDuration(String module, long duration, String message, boolean object,
                                   String tag) {
        // Type 5 passes the empty-message check in enqueue, so a duration is logged even without a
        // message. from stays empty and the duration goes in its own slot.
        instance.enqueue(7, 5, module, "", "-1", message, null, object, "", duration, tag);
    }

    public static void report(String module, String from, String message, boolean object,
                              String tag) {
        // Level 5, type 2, with no extra; reportWithExtra differs only in passing extra.
        instance.dispatch(5, 2, module, from, "-1", message, null, object, tag);
    }

    public static void reportWithExtra(String module, String from, String message, String extra,
                                       boolean object, String tag) {
        instance.dispatch(5, 2, module, from, "-1", message, extra, object, tag);
    }

    public static void markEnd(String code, long duration, String tag) {
        markWithDuration(END, code, null, duration, tag);
    }

    public static void markSuccess(String code, String tag) {
        markWithTag(SUCCESS, code, null, tag);
    }

    public static void markSuccess(String code, String message, String tag) {
        markWithTag(SUCCESS, code, message, tag);
    }

    public static void markSuccess(String code, long duration, String tag) {
        markWithDuration(SUCCESS, code, null, duration, tag);
    }

    public static void markFail(String code, String message, String tag) {
        markWithTag(FAIL, code, message, tag);
    }

    public static void markError(String code, String message, String tag) {
        markWithTag(ERROR, code, message, tag);
    }

    public static void markFail(String code, String message, long duration, String tag) {
        markWithDuration(FAIL, code, message, duration, tag);
    }

    static void markWithTag(String result, String code, String message, String tag) {
        // Marks without timing record a duration of 0.
        markWithDuration(result, code, message, 0, tag);
    }

    /**
     * Every mark uses component MARK_TAG and object true. The outcome (success, fail, error or
     * end) goes in the result slot and the mark's name in the code slot.
     */
    static void markWithDuration(String result, String code, String message, long duration,
                                 String tag) {
        instance.enqueue(5, 3, MARK_TAG, "", code, message, null, true, result, duration, tag);
    }

    void dispatch(int level, int type, String module, String from, String code,
                  String message, String extra, boolean object, String tag) {
        // Plain events carry an empty result and a zero duration; only marks and logDuration fill
        // those slots.
        enqueue(level, type, module, from, code, message, extra, object, "", 0, tag);
    }

    protected void enqueue(final int level, final int type, final String module, final String from,
                           final String code, final String message, final String extra,
                           final boolean object, final String result, final long duration,
                           final String tag) {
        // Only type 1 events (d, i, w and e) are dropped on a null or empty message, and the check
        // runs on the caller's thread before anything is queued.
        if (type == 1 && TextUtils.isEmpty(message)) {
            return;
        }
        // The timestamp is taken when log runs on the executor thread, not when the helper was
        // called, so a backlog of queued tasks makes it later.
        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.this.log(level, type, module, from, code, message, extra, object, result, duration, tag);
            }
        });
    }

    protected void logDirect(int level, int type, String module, String from, String code,
                             String message, String extra, boolean object, String result,
                             long duration, String tag) {
        // Mirrors the type 1 check in enqueue; in this class only f calls logDirect.
        if (type == 4 && TextUtils.isEmpty(message)) {
            return;
        }
        log(level, type, module, from, code, message, extra, object, result, duration, tag);
    }

    void dispatchEvent(LogEvent event) {
        // An event with no appender, or no formatter for its type, is dropped without notice.
        LogAppender appender = writer.getAppender(logContext, event);
        if (appender == null) {
            return;
        }
        LogFormatter formatter = router.getFormatter(event.getType());
        if (formatter == null) {
            return;
        }
        // Stored on the appender before the write because AbstractAppender.format reads the
        // formatter from that field.
        appender.setFormatter(formatter);
        // Type 4 events are written on the current thread through writeSync. Every other type goes
        // through appender.write.
        if (event.getType() == 4) {
            appender.writeSync(logContext, event);
        } else {
            appender.write(logContext, event);
        }
    }

    /**
     * Runs once per tag on success. A tag recorded false, or not yet seen, runs initInstance again.
     * Any throwable records false, so the next call retries.
     */
    public static void init(String component) {
        try {
            Map m = initedTags;

            // E.g. calling init("pay") twice: the first call runs initInstance and stores true,
            // and the second returns at once. If the first call had thrown, the second would run
            // initInstance again.
            if(m.containsKey(component)) {

                if (((Boolean) m.get(component)).booleanValue()) {
                    return;
                }

                m.remove(component);
            }

            instance.initInstance(component);
            m.put(component, true);

        } catch (Throwable e) {
            e.printStackTrace();
            initedTags.put(component, false);
        }
    }

    public static synchronized String getSdkCI(Context context) {
        // Reads from a private preference file, where a missing key gives the "" default. The
        // method is synchronized on the Logger class.
        String ci = context.getSharedPreferences("cn.uc.gamesdk.pref", 0).getString("cn.uc.gamesdk.ci", "");
        if (TextUtils.isEmpty(ci)) {
            return "";
        }

        return ci;
    }

    /**
     * Sets the header source, then queues FlushTask behind the events already queued, so that
     * they are dispatched first and in order.
     */
    protected void initInstance(String prefix) {
        this.prefix = prefix;
        // Each init installs a fresh CommonVarsSource. It caches nothing, so the header shows
        // CommonVars as they are whenever it is read.
        this.logContext.systemProxy = new CommonVarsSource();
        // Every init that gets this far queues a FlushTask. After the first one, pendingLogs is
        // already empty, and the task only sets flushed again.
        final FlushTask flush = new FlushTask(this);
        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // log adds under the same lock, so no event lands in pendingLogs while it is
                // flushed.
                synchronized (pendingLogs) {
                    flush.run();
                }
            }
        });
    }

    /**
     * Builds the event. Until FlushTask has run it waits in pendingLogs; log runs on the log thread
     * and, through logDirect, on callers' threads.
     */
    void log(int level, int type, String module, String from, String code, String message,
             String extra, boolean object, String result, long duration, String tag) {
        LogEvent event = new LogEvent(level, type, module, from, code, message, extra, object,
                result, duration, tag, System.currentTimeMillis());
        // Checking flushed and adding to the list under one lock means each event either lands
        // before FlushTask drains the list or sees flushed as true.
        synchronized (this.pendingLogs) {
            if (!this.flushed) {
                this.pendingLogs.add(event);
                return;
            }
        }
        // dispatchEvent runs outside the lock, so appender work never holds pendingLogs.
        dispatchEvent(event);
    }

    /**
     * Each getter reads its CommonVars field at call time, and the two storage getters measure
     * free space again through StorageUtil on every call.
     */
    static class CommonVarsSource implements LogContext.ContextInfo {
        @Override
        public String getUserId() {
            return CommonVars.USER_ID;
        }

        @Override
        public String getSimOperator() {
            return CommonVars.SIM_OPERATOR;
        }

        @Override
        public String getSdkVersion() {
            return CommonVars.SDK_VERSION;
        }

        @Override
        public String getPhoneNumber() {
            return CommonVars.PHONE_NUMBER;
        }

        @Override
        public String getOs() {
            return CommonVars.EQUIPMENT_OS;
        }

        @Override
        public String getOsName() {
            return CommonVars.EQUIPMENT_OS_NAME;
        }

        @Override
        public String getNetworkType() {
            return CommonVars.NETWORK_TYPE;
        }

        @Override
        public String getEquipmentModel() {
            return CommonVars.EQUIPMENT_MODEL;
        }

        @Override
        public String getMac() {
            return CommonVars.EQUIPMENT_MAC;
        }

        @Override
        public long getInternalStorageAvailable() {
            return StorageUtil.getInternalStorageAvaliableSize(CommonVars.context);
        }

        @Override
        public long getExternalStorageAvailable() {
            return StorageUtil.getExternalStorageAvaliableSize(CommonVars.context);
        }

        @Override
        public String getImsi() {
            return CommonVars.PHONE_IMSI;
        }

        @Override
        public String getImei() {
            return CommonVars.EQUIPMENT_IMEI;
        }

        @Override
        public String getGameSdkVersion() {
            return CommonVars.GAME_SDK_VER;
        }

        @Override
        public String getGameId() {
            return CommonVars.GAME_ID;
        }

        @Override
        public Context getContext() {
            return CommonVars.context;
        }

        @Override
        public String getChannelId() {
            return CommonVars.CHANNEL_ID;
        }

        @Override
        public String getGameBizId() {
            return CommonVars.GAME_BIZ_ID;
        }

        @Override
        public String getGameSdkCi() {
            return CommonVars.GAME_SDK_CI;
        }

        @Override
        public String getSimIccid() {
            return CommonVars.SIM_ICCID;
        }

        @Override
        public String getUcid() {
            return CommonVars.UCID;
        }

        @Override
        public String getUtdid() {
            return CommonVars.UTDID;
        }
    }

    static {
        // instance is built before initedTags and logExecutor are set. The constructor uses
        // neither of them, so this order is fine.
        instance = new Logger();
        initedTags = new ConcurrentHashMap();
        logExecutor = Executors.newSingleThreadExecutor();
    }
}
