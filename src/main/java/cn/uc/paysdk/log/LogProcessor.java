package cn.uc.paysdk.log;

/**
 * Handed in by the caller: transforms each formatted record (AbstractAppender.processString).
 */
public interface LogProcessor {
    String process(String record);
}
