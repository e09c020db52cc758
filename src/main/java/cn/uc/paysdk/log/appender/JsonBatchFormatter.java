package cn.uc.paysdk.log.appender;

import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;
import cn.uc.paysdk.log.LogFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * formatType is fixed by each subclass constructor.
 */
public abstract class JsonBatchFormatter implements LogFormatter {
    private final int formatType;

    @Override
    public native String a(LogContext paramLogContext, LogEvent paramLogEvent);

    public JsonBatchFormatter(int formatType) {
        this.formatType = formatType;
    }

    @Override
    public native String a(LogContext paramLogContext, JSONArray paramJSONArray)
            throws JSONException;

    protected abstract JSONArray a(List<JSONObject> jsonObjects);

    protected abstract JSONArray b(List<LogEvent> paramList);

    /**
     * Returns null for a null array. Otherwise it returns one JSONObject per element, in array
     * order.
     */
    private List<JSONObject> parseEntries(JSONArray paramJSONArray)
            throws JSONException {
        List<JSONObject> objects = null;
        if (paramJSONArray != null) {
            objects = new ArrayList<JSONObject>();
            new JSONObject();
            for (int i = 0; i < paramJSONArray.length(); i++) {
                String str1 = paramJSONArray.getString(i);
                String str2;
                JSONObject json;
                // First parses the encryptString result. If only the parse fails, the fallback
                // gets that result, not the original. If the fallback parse also fails, the
                // JSONException propagates.
                try {
                    str1 = LogContext.M9_LOG_ENCODER.encryptString(str1);
                    json = new JSONObject(str1);
                } catch (Throwable t) {
                    str2 = LogContext.M9_LOG_ENCODER.processString(str1);
                    json = new JSONObject(str2);
                }
                objects.add(json);
            }
        }
        return objects;
    }

    @Deprecated
    private native List<LogEvent> a(JSONArray logs)
            throws JSONException;

    protected abstract JSONObject buildContextJson(
            LogContext.ContextInfo paramContextInfo);
}
