package cn.uc.paysdk.log;

import org.json.JSONArray;
import org.json.JSONException;

public interface LogFormatter {
    /**
     * One event as one stored record.
     */
    String formatRecord(LogContext context, LogEvent event);

    /**
     * Stored records as one upload payload.
     */
    String formatPayload(LogContext context, JSONArray records) throws JSONException;
}
