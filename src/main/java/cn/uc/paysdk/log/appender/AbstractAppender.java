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
    public void setFormatter(LogFormatter paramLogFormatter) {
        this.formatter = paramLogFormatter;
    }

    public void setProcessor(LogProcessor paramLogProcessor) {
        this.processor = paramLogProcessor;
    }

    protected String format(LogContext paramLogContext, LogEvent paramLogEvent) {
        // Returns "" without a formatter. Formatter output then passes through processString.
        if (this.formatter == null)
            return "";
        String str = this.formatter.formatRecord(paramLogContext, paramLogEvent);
        return processString(str);
    }

    /**
     * 处理日志字符串
     */
    String processString(String paramString) {

        // Null and empty strings are returned as they are, so the processor never sees them.
        if (TextUtils.isEmpty(paramString)) {
            return paramString;
        }

        if (this.processor == null) {
            return paramString;
        }
        return this.processor.process(paramString);
    }

    /**
     * Returns "" for empty input and when encryption fails.
     */
    String encryptString(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return "";
        }
        try {
            byte[] arrayOfBytes = SecurityUtil.encryptM9(paramString);
            // ISO-8859-1 maps each byte to exactly one char, so getBytes("ISO-8859-1") gives back
            // the same bytes.
            return new String(arrayOfBytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            localUnsupportedEncodingException.printStackTrace();
        } catch (Base64DecoderException localBase64DecoderException) {
            localBase64DecoderException.printStackTrace();
        }

        return "";
    }
}
