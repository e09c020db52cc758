package cn.uc.paysdk.log.appender;

/**
 * Held by FileAppender for its caller (setSink/getSink); the pipeline itself calls nothing on it.
 */
public interface LogSink {
}
