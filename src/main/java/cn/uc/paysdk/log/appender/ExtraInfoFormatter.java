/*
 * Formatter built with 5 whose tag is the empty string rather than null. toRecordArray wraps the
 * records in a JSONArray in list order, and b always returns null.
 */
package cn.uc.paysdk.log.appender;

import cn.uc.paysdk.log.LogEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtraInfoFormatter extends JsonFormatter {
    public ExtraInfoFormatter() {
        super(5);
    }

    @Override
    protected String getTag() {
        return "";
    }

    @Override
    @Deprecated
    protected JSONArray b(List<LogEvent> events) {
        return null;
    }

    @Override
    protected JSONArray toRecordArray(List<JSONObject> records) {
        return new JSONArray(records);
    }
}
