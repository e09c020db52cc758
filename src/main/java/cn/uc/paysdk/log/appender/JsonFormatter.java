package cn.uc.paysdk.log.appender;

import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.payload.LogInfoBuilder;

import org.json.JSONObject;

/**
 * Base of the five formatters: an upload payload starts with the device header of LogInfoBuilder.
 */
public abstract class JsonFormatter extends JsonBatchFormatter {
    public JsonFormatter(int formatType) {
        super(formatType);
    }

    @Override
    protected JSONObject buildContextJson(LogContext.ContextInfo contextInfo) {
        return new LogInfoBuilder().collect(contextInfo);
    }
}
