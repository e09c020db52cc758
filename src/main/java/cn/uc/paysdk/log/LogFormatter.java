package cn.uc.paysdk.log;

import org.json.JSONArray;
import org.json.JSONException;

public interface LogFormatter {
    /**
     * One event as one stored record.
     */
    String a(LogContext context, LogEvent event);

    /**
     * Stored records as one upload payload.
     */
    String a(LogContext context, JSONArray records) throws JSONException;
}
