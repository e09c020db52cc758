package cn.uc.paysdk.log.appender;

import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Format type 2 under the tag "acts". The batch method b stays native: toRecordArray never returns null.
 */
public class ActionFormatter extends JsonFormatter {
    /**
     * A report: category, action, label, extra, the purchase flag and the value slot.
     */
    @Override
    public String formatRecord(LogContext context, LogEvent event) {
        try {
            JSONObject record = new JSONObject();
            record.put("time", event.time);
            record.put("ct", event.module);
            record.put("ac", event.from);
            record.put("lb", event.message);
            record.put("ext", event.extra);
            record.put("ep", event.object);
            record.put("val", event.tag);
            return record.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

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
    protected JSONArray toRecordArray(List<JSONObject> records) {
        return new JSONArray(records);
    }
}
