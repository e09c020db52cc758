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
 * Static front over one shared Logger. Events reach c either through the log executor
 * (enqueue) or on the caller's thread (logDirect).
 */
public class Logger {
    public static final String JAVA_TAG = "JAVA";
    public static final String JNI_TAG = "JNI";
    public static final String TAG_FOR_PREFERENTIAL = "TAG_FOR_PREFERENTIAL";
    private static final int NO_CODE = -1;
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    private static final String ERROR = "error";
    private static final String END = "end";
    private static final String MARK_TAG = "mark";

    /**
     * Set in the static block before any static call can run. Every static entry point uses it
     * without a null check, so setInstance must never be given null.
     */
    private static Logger instance;
    private static Executor logExecutor;
    boolean flushed;
    private final LogContext logContext;
    private final AppenderRouter router;
    private final LogWriter writer;
    private String prefix;
    /**
     * Holds each tag's init outcome: true once a succeeded, false after it threw.
     */
    private static final Map<String, Boolean> initedTags;
    /**
     * FlushTask dispatches these in list order, then clears the list and sets flushed.
     */
    List<LogEvent> pendingLogs;

    public static void setInstance(Logger paramLogger) {
        instance = paramLogger;
    }

    public static void setLogExecutor(Executor paramExecutor) {
        logExecutor = paramExecutor;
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

    public static void d(String machine, String from, String hierarchy) {
        // Level 1, type 1. Type 1 events with an empty hierarchy are dropped by enqueue.
        instance.dispatch(1, 1, machine, from, "-1", hierarchy, null, false, CommonVars.GAME_ID);
    }

    public static void i(String machine, String from, String hierarchy) {
        instance.dispatch(2, 1, machine, from, "-1", hierarchy, null, false, CommonVars.GAME_ID);
    }

    /**
     * A warning without a code records NO_CODE, which becomes the string "-1", the same value d
     * and i send.
     */
    public static void w(String machine, String from, String hierarchy) {
        w(machine, from, NO_CODE, hierarchy);
    }

    public static void w(String machine, String from, int code, String hierarchy) {
        // The code is passed as text, e.g. 404 gives "404" and NO_CODE gives "-1".
        instance.dispatch(3, 1, machine, from, "" + code, hierarchy, null, false, CommonVars.GAME_ID);
    }

    public static void e(String machine, String from, String hierarchy, String code) {
        e(machine, from, NO_CODE, hierarchy, false, code);
    }

    public static void e(String machine, String from, int code, String hierarchy,
                         String code2) {
        e(machine, from, code, hierarchy, false, code2);
    }

    /**
     * The boolean goes to the object flag, and code3 takes the slot that d, i and w fill with the
     * game id.
     */
    public static void e(String machine, String from, int code, String hierarchy,
                         boolean code2, String code3) {
        instance.dispatch(4, 1, machine, from, "" + code, hierarchy, null, code2, code3);
    }

    /**
     * Runs c on the calling thread, not the executor. The event is dropped when hierarchy
     * is empty.
     */
    public static void f(String component, String from, String hierarchy, boolean code,
                         String code2) {
        instance.logDirect(6, 4, component, from, "-1", hierarchy, null, code, "", 0, code2);
    }

    /**
     * Type 5 with the duration in the long slot. Neither enqueue nor logDirect filters type 5, so
     * it is queued even with empty strings.
     */
    public static void logDuration(String component, long time, String code, boolean from,
                                   String hierarchy) {
        instance.enqueue(7, 5, component, "", "-1", code, null, from, "", time, hierarchy);
    }

    /**
     * Type 2 is never filtered, so the event is queued even when its strings are empty.
     */
    public static void report(String component, String code, String from, boolean hierarchy,
                              String code2) {
        instance.dispatch(5, 2, component, code, "-1", from, null, hierarchy, code2);
    }

    public static void reportWithExtra(String component, String code, String from, String extra,
                                       boolean hierarchy, String code2) {
        instance.dispatch(5, 2, component, code, "-1", from, extra, hierarchy, code2);
    }

    public static void markEnd(String tag, long duration, String code) {
        markWithDuration(END, tag, null, duration, code);
    }

    public static void markSuccess(String tag, String code) {
        markWithTag(SUCCESS, tag, null, code);
    }

    public static void markSuccess(String tag, String code, String from) {
        markWithTag(SUCCESS, tag, code, from);
    }

    public static void markSuccess(String tag, long duration, String code) {
        markWithDuration(SUCCESS, tag, null, duration, code);
    }

    public static void markFail(String tag, String code, String from) {
        markWithTag(FAIL, tag, code, from);
    }

    public static void markError(String tag, String code, String from) {
        markWithTag(ERROR, tag, code, from);
    }

    public static void markFail(String tag, String code, long duration, String from) {
        markWithDuration(FAIL, tag, code, duration, from);
    }

    /**
     * Marks without a duration record 0.
     */
    static void markWithTag(String tag, String message, String duration, String code) {
        markWithDuration(tag, message, duration, 0, code);
    }

    /**
     * Every mark uses component MARK_TAG and object true. The outcome (success, fail, error or
     * end) goes in the from1 slot and the message in the code slot.
     */
    static void markWithDuration(String tag, String message, String time, long duration,
                                 String code) {
        instance.enqueue(5, 3, MARK_TAG, "", message, time, null, true, tag, duration, code);
    }

    void dispatch(int level, int type, String machine, String id, String hierarchy,
                  String extra, String from, boolean object, String instance) {
        // Events without a duration get "" and 0 in those slots.
        enqueue(level, type, machine, id, hierarchy, extra, from, object, "", 0, instance);
    }

    protected void enqueue(final int level, final int type, final String component, final String from,
                           final String code, final String hierarchy, final String extra,
                           final boolean object, final String from1, final long code1,
                           final String hierarchy1) {
        // Only type 1 is filtered here. The event is dropped before any task is submitted.
        if (type == 1 && TextUtils.isEmpty(hierarchy)) {
            return;
        }
        // The default single-thread executor keeps call order. An executor passed to
        // setLogExecutor may not keep it.
        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.this.c(level, type, component, from, code, hierarchy, extra, object, from1, code1, hierarchy1);
            }
        });
    }

    protected void logDirect(int level, int type, String component, String from, String code,
                             String hierarchy, String extra, boolean object, String from1, long code1,
                             String hierarchy1) {
        // Only type 4 is filtered here.
        if (type == 4 && TextUtils.isEmpty(hierarchy)) {
            return;
        }
        c(level, type, component, from, code, hierarchy, extra, object, from1, code1, hierarchy1);
    }

    /**
     * The event is dropped silently when no appender or no formatter exists for it.
     */
    void dispatchEvent(LogEvent event) {
        LogAppender appender = writer.getAppender(logContext, event);
        if (appender == null) {
            return;
        }
        LogFormatter formatter = router.getFormatter(event.getType());
        if (formatter == null) {
            return;
        }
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
     * Runs once per tag on success. A tag recorded false, or not yet seen, runs a again. Any
     * throwable records false, so the next call retries.
     */
    public static void init(String component) {
        try {
            Map m = initedTags;

            if(m.containsKey(component)) {

                if (((Boolean) m.get(component)).booleanValue()) {
                    return;
                }

                m.remove(component);
            }

            instance.a(component);
            m.put(component, true);

        } catch (Throwable e) {
            e.printStackTrace();
            initedTags.put(component, false);
        }
    }

    /**
     * Synchronized on Logger.class. Mode 0 is Context.MODE_PRIVATE. The result is "" when the
     * value is missing or empty.
     */
    public static synchronized String getSdkCI(Context paramContext) {
        String ci = paramContext.getSharedPreferences("cn.uc.gamesdk.pref", 0).getString("cn.uc.gamesdk.ci", "");
        if (TextUtils.isEmpty(ci)) {
            return "";
        }

        return ci;
    }

    /**
     * Sets the header source, then queues FlushTask behind the events already queued, so that
     * they are dispatched first and in order.
     */
    protected void a(String paramString) {
        this.prefix = paramString;
        this.logContext.systemProxy = new CommonVarsSource();
        final FlushTask flush = new FlushTask(this);
        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // c adds under the same lock, so no event lands in pendingLogs while it is flushed.
                synchronized (pendingLogs) {
                    flush.run();
                }
            }
        });
    }

    /**
     * Builds the event. Until FlushTask has run it waits in pendingLogs; c runs on the log thread and,
     * through logDirect, on callers' threads.
     */
    void c(int paramInt1, int paramInt2, String paramString1, String paramString2,
                  String paramString3, String paramString4, String paramString5,
                  boolean paramBoolean, String paramString6, long paramLong,
                  String paramString7) {
        LogEvent event = new LogEvent(paramInt1, paramInt2, paramString1, paramString2, paramString3,
                paramString4, paramString5, paramBoolean, paramString6, paramLong, paramString7,
                System.currentTimeMillis());
        synchronized (this.pendingLogs) {
            if (!this.flushed) {
                this.pendingLogs.add(event);
                return;
            }
        }
        dispatchEvent(event);
    }

    /**
     * Each getter reads CommonVars at call time, so it returns current values, not a snapshot. The
     * storage sizes are recomputed on every call.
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
        // instance is built first. Its constructor calls LogContext.getInstance.
        instance = new Logger();
        initedTags = new ConcurrentHashMap();
        logExecutor = Executors.newSingleThreadExecutor();
    }
}
