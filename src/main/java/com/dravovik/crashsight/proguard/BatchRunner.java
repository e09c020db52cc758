/*
 * Drains a shared task queue on the thread that runs it: it polls and runs at most count tasks one
 * after another and stops early once the queue is empty, so a batch sized from an earlier size()
 * never blocks waiting for work.
 */
package com.dravovik.crashsight.proguard;

import java.util.concurrent.LinkedBlockingQueue;

final class BatchRunner implements Runnable {
    private int count;

    private LinkedBlockingQueue queue;

    BatchRunner(UploadManager manager, int count, LinkedBlockingQueue<Runnable> queue) {
        this.count = count;
        this.queue = queue;
    }

    @Override
    public final void run() {
        for (int i = 0; i < this.count; i++) {
            Runnable runnable = (Runnable) this.queue.poll();
            if (runnable == null)
                break;
            runnable.run();
        }
    }
}
