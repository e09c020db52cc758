package cn.uc.paysdk.log.appender;

import android.util.Log;

import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;

/**
 * writeSync just calls write, so both paths make the same call.
 */
public class DirectAppender extends AbstractAppender {
    private static final String LOG_TAG = "DirectAppender";

    @Override
    public void write(LogContext logContext, LogEvent logEvent) {
        // Emitted at once to the system log, on the caller's thread.
        Log.i(LOG_TAG, format(logContext, logEvent));
    }

    @Override
    public void writeSync(LogContext logContext, LogEvent logEvent) {
        write(logContext, logEvent);
    }
}
