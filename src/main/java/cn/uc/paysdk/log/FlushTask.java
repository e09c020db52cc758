/*
 * Sends every event held in a Logger's pending list through dispatchEvent in list order, then
 * empties the list and sets flushed; any failure is only printed.
 */
package cn.uc.paysdk.log;

class FlushTask implements Runnable {
    final Logger logger;

    FlushTask(Logger logger) {

        this.logger = logger;
    }

    @Override
    public void run() {
        try {
            for (LogEvent event : this.logger.pendingLogs)
                this.logger.dispatchEvent(event);
            this.logger.pendingLogs.clear();
            this.logger.flushed = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
