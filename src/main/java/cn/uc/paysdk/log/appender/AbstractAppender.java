/*
 * Base for appenders: it keeps the formatter and an optional processor. It turns an event into its
 * final record by formatting it and passing any non-empty result through the processor.
 * encryptString offers a second transform built on SecurityUtil.encryptM9.
 */
package cn.uc.paysdk.log.appender;

import android.text.TextUtils;

import cn.uc.paysdk.common.security.Base64DecoderException;
import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.log.LogAppender;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;
import cn.uc.paysdk.log.LogFormatter;
import cn.uc.paysdk.log.LogProcessor;

import java.io.UnsupportedEncodingException;

public abstract class AbstractAppender implements LogAppender {
    protected LogFormatter formatter;
    protected LogProcessor processor;

    @Override
    public void setFormatter(LogFormatter formatter) {
        this.formatter = formatter;
    }

    public void setProcessor(LogProcessor processor) {
        this.processor = processor;
    }

    protected String format(LogContext context, LogEvent event) {
        // Without a formatter the record is "", which FileAppender takes as nothing to write.
        if (this.formatter == null)
            return "";
        String str = this.formatter.formatRecord(context, event);
        return processString(str);
    }

    /**
     * 处理日志字符串
     */
    String processString(String record) {

        if (TextUtils.isEmpty(record)) {
            return record;
        }

        if (this.processor == null) {
            return record;
        }
        return this.processor.process(record);
    }

    String encryptString(String record) {
        // Null or empty input returns "" without calling encryptM9, and so does either caught
        // failure.
        if (TextUtils.isEmpty(record)) {
            return "";
        }
        try {
            byte[] arrayOfBytes = SecurityUtil.encryptM9(record);
            // ISO-8859-1 maps each byte to one char, so the bytes survive as a string of the same
            // length.
            return new String(arrayOfBytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Base64DecoderException e) {
            e.printStackTrace();
        }

        return "";
    }
}
