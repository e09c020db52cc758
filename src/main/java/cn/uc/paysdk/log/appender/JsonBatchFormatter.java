/*
 * Turns log events into short-keyed JSON records, and stored record strings into an upload
 * payload. formatPayload decodes each stored entry into a JSONObject and lets the subclass wrap
 * them in an array; when that gives null, it rebuilds events instead. It then puts the array into
 * a header from buildContextJson under getTag(), with a null tag becoming the empty key.
 */
package cn.uc.paysdk.log.appender;

import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;
import cn.uc.paysdk.log.LogFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonBatchFormatter implements LogFormatter {
    /**
     * 1 writes the level by name through MessageFormatter.levelName, and any other value writes it
     * as digits. It is also the type that toEvents gives to rebuilt events.
     */
    private final int formatType;

    /**
     * One record: the event's slots under short keys. Type 1 gives its level by name.
     */
    @Override
    public String formatRecord(LogContext context, LogEvent event) {
        try {
            JSONObject record = new JSONObject();
            record.put("time", event.time);
            // E.g. with formatType 1, level 4 gives "error" and level 2 gives "unknown2"; with
            // formatType 2, level 5 gives "5".
            record.put("lv", formatType == 1 ? MessageFormatter.levelName(event.level)
                    : String.valueOf(event.level));
            record.put("m", event.module);
            record.put("src", event.from);
            record.put("code", event.code);
            record.put("msg", event.message);
            record.put("ext", event.extra);
            record.put("obj", event.object);
            record.put("res", event.result);
            record.put("dur", event.duration);
            record.put("gid", event.tag);
            return record.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public JsonBatchFormatter(int formatType) {
        this.formatType = formatType;
    }

    /**
     * The upload payload: the device header, and the records under getTag(). A subclass whose
     * toRecordArray gives null builds them from the events through b(List).
     */
    @Override
    public String formatPayload(LogContext context, JSONArray entries)
            throws JSONException {
        JSONArray records = toRecordArray(parseEntries(entries));
        // A subclass chooses this fallback by returning null, and the entries are then parsed a
        // second time inside toEvents.
        if (records == null) {
            records = b(toEvents(entries));
        }
        JSONObject payload = buildContextJson(context.getSystemProxy());
        String tag = getTag();
        payload.put(tag == null ? "" : tag, records);
        return payload.toString();
    }

    protected abstract JSONArray toRecordArray(List<JSONObject> jsonObjects);

    protected abstract JSONArray b(List<LogEvent> events);

    private List<JSONObject> parseEntries(JSONArray entries)
            throws JSONException {
        // A null entries array gives a null list, not an empty one, and that null reaches
        // toRecordArray.
        List<JSONObject> objects = null;
        if (entries != null) {
            objects = new ArrayList<JSONObject>();
            for (int i = 0; i < entries.length(); i++) {
                String record = entries.getString(i);
                String processed;
                JSONObject json;
                try {
                    // The catch covers a throw from encryptString or from the first parse. record
                    // then holds encryptString's output if that call returned. A JSONException
                    // from the second parse leaves through formatPayload.
                    record = LogContext.M9_LOG_ENCODER.encryptString(record);
                    json = new JSONObject(record);
                } catch (Throwable t) {
                    processed = LogContext.M9_LOG_ENCODER.processString(record);
                    json = new JSONObject(processed);
                }
                objects.add(json);
            }
        }
        return objects;
    }

    /**
     * Stored records back into events of this formatter's type.
     */
    @Deprecated
    private List<LogEvent> toEvents(JSONArray logs)
            throws JSONException {
        List<LogEvent> events = new ArrayList<LogEvent>();
        // Absent keys fall back to opt defaults: 0 for level, duration and time, "" for strings,
        // false for obj and null for ext. A level stored by name, such as "error", is not a
        // number, so optInt gives 0.
        for (JSONObject o : parseEntries(logs)) {
            events.add(new LogEvent(o.optInt("lv"), formatType, o.optString("m"), o.optString("src"),
                    o.optString("code"), o.optString("msg"), o.optString("ext", null), o.optBoolean("obj"),
                    o.optString("res"), o.optLong("dur"), o.optString("gid"), o.optLong("time")));
        }
        return events;
    }

    protected abstract String getTag();

    /**
     * The subclass builds the header object from the context's system proxy, and formatPayload
     * adds the records to it.
     */
    protected abstract JSONObject buildContextJson(
            LogContext.ContextInfo info);
}
