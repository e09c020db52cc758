package cn.uc.paysdk.log.appender;

import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Format type 2 under the tag "acts". Single-event formatting and both batch methods are native.
 */
public class ActionFormatter extends JsonFormatter {
    @Override
    public native String a(LogContext paramLogContext, LogEvent paramLogEvent);

    public ActionFormatter() {
        super(2);
    }

    @Override
    protected String getTag() {
        return "acts";
    }

    @Override
    @Deprecated
    protected native JSONArray b(List<LogEvent> logEvents);

    @Override
    protected native JSONArray a(List<JSONObject> paramList);
}
