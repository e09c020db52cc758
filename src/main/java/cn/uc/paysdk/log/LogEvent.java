/*
 * Immutable value holding every slot of one log call; all fields are final and set only through
 * the constructor, in parameter order.
 */
package cn.uc.paysdk.log;

/**
 * One log call, built by Logger.log from its slots (see Logger's API for what each slot holds).
 */
public class LogEvent {
    public final int level;
    public final int type;
    public final String module;
    public final String from;
    public final String code;
    public final String message;
    public final String extra;
    public final boolean object;
    public final String result;
    public final long duration;
    public final String tag;
    public final long time;

    public LogEvent(int level, int type, String module, String from, String code, String message,
                    String extra, boolean object, String result, long duration, String tag, long time) {
        this.level = level;
        this.type = type;
        this.module = module;
        this.from = from;
        this.code = code;
        this.message = message;
        this.extra = extra;
        this.object = object;
        this.result = result;
        this.duration = duration;
        this.tag = tag;
        this.time = time;
    }

    /**
     * LogWriter uses this as the map key, so events of the same type share one appender.
     */
    public int getType() {
        return type;
    }
}
