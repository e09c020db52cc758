/*
 * Runs upload tasks on one lazily created pool of three daemon threads named CrashSight-Upload.
 * getInstance builds that instance under the class lock. execute runs a task when a thread is
 * free, and schedule runs it after a delay.
 */
package com.dravovik.crashsight.proguard;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The threads that the upload queue runs its tasks on.
 */
public final class TaskExecutor {
    private static TaskExecutor instance;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "CrashSight-Upload");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {}

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void schedule(Runnable task, long delayMs) {
        // A negative delay is clamped to zero, so the task runs at once.
        executor.schedule(task, Math.max(0, delayMs), TimeUnit.MILLISECONDS);
    }
}
