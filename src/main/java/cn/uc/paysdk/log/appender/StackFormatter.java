/*
 * Formatter built with 4 whose records go under the tag "stack". toRecordArray wraps them in a
 * JSONArray in list order, and b always returns null.
 */
package cn.uc.paysdk.log.appender;

import cn.uc.paysdk.log.LogEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StackFormatter extends JsonFormatter {
    public StackFormatter() {
        super(4);
    }

    @Override
    @Deprecated
    protected JSONArray b(List<LogEvent> events) {
        return null;
    }

    @Override
    protected String getTag() {
        return "stack";
    }

    @Override
    protected JSONArray toRecordArray(List<JSONObject> records) {
        return new JSONArray(records);
    }
}
