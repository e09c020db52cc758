/*
 * Contract for writing a log event through a set formatter, as write or writeSync.
 */
package cn.uc.paysdk.log;

public interface LogAppender {
    void setFormatter(LogFormatter formatter);

    void write(LogContext context, LogEvent event);

    void writeSync(LogContext context, LogEvent event);
}
