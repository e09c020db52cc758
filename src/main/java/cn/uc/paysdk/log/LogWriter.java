package cn.uc.paysdk.log;

import cn.uc.paysdk.log.appender.FileAppender;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the appender for an event: one FileAppender per type, so a write deferred to the file
 * executor keeps the formatter of its own type.
 */
class LogWriter {
    private final Map<Integer, LogAppender> appenders = new HashMap<Integer, LogAppender>();

    synchronized LogAppender getAppender(LogContext context, LogEvent event) {
        LogAppender appender = appenders.get(event.getType());
        if (appender == null) {
            appender = new FileAppender();
            appenders.put(event.getType(), appender);
        }
        return appender;
    }
}
