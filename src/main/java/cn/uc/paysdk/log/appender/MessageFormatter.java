/*
 * Formatter built with 1 whose records go under "msg". toRecordArray keeps list order, and b
 * always returns null.
 */
package cn.uc.paysdk.log.appender;

import cn.uc.paysdk.log.LogEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFormatter extends JsonFormatter {
    /**
     * E.g. 3 gives "warning" and 4 gives "error"; any other value, such as 1 from d, gives
     * "unknown1".
     */
    static String levelName(int level) {
        if (level == 3)
            return "warning";
        if (level == 4) {
            return "error";
        }
        return "unknown" + level;
    }

    @Override
    protected String getTag() {
        return "msg";
    }

    public MessageFormatter() {
        super(1);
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
