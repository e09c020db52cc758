package cn.uc.paysdk.log.appender;

import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;

/**
 * writeSync just calls a, so both paths make the same call.
 */
public class DirectAppender extends AbstractAppender {

    @Override
    public native void a(LogContext logContext, LogEvent logEvent);

    @Override
    public void writeSync(LogContext logContext, LogEvent logEvent) {
        a(logContext, logEvent);
    }
}
