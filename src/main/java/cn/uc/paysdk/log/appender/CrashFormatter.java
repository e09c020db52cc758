/*
 * In b, turns a list of events into a JSON array. Each event's formatRecord output, built with a
 * null context, is parsed back into an object. One that fails to parse, such as an empty record,
 * is left out with its error printed, so the array can be shorter than the list.
 */
package cn.uc.paysdk.log.appender;

import cn.uc.paysdk.log.LogEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Format type 3 with a null tag. toRecordArray always returns null; b rebuilds marks as events.
 */
public class CrashFormatter extends JsonFormatter {
    public CrashFormatter() {
        super(3);
    }

    @Override
    protected String getTag() {
        return null;
    }

    @Override
    protected JSONArray b(List<LogEvent> events) {
        JSONArray records = new JSONArray();
        for (LogEvent event : events) {
            try {
                records.put(new JSONObject(formatRecord(null, event)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return records;
    }

    @Override
    protected JSONArray toRecordArray(List<JSONObject> records) {
        return null;
    }
}
