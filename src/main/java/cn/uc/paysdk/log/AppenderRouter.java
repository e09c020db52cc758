/*
 * Maps an event type number to one formatter instance, held in an array indexed by type.
 */
package cn.uc.paysdk.log;

import cn.uc.paysdk.log.appender.ActionFormatter;
import cn.uc.paysdk.log.appender.CrashFormatter;
import cn.uc.paysdk.log.appender.ExtraInfoFormatter;
import cn.uc.paysdk.log.appender.MessageFormatter;
import cn.uc.paysdk.log.appender.StackFormatter;

/**
 * Picks the formatter for an event type: 1 message, 2 action, 3 mark, 4 stack, 5 extra info.
 */
public class AppenderRouter {
    /**
     * Slot 0 is null so that the array index equals the type number; each formatter is created
     * once per router and reused for every event of its type.
     */
    private final LogFormatter[] formatters = {null, new MessageFormatter(), new ActionFormatter(),
            new CrashFormatter(), new StackFormatter(), new ExtraInfoFormatter()};

    public LogFormatter getFormatter(int type) {
        // Zero, negative and too-large types give null, e.g. type 6 fails 6 < length 6.
        return type > 0 && type < formatters.length ? formatters[type] : null;
    }
}
