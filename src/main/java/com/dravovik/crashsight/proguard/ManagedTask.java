package com.dravovik.crashsight.proguard;

final class ManagedTask implements Runnable {
    private UploadManager manager;

    private Runnable task;

    ManagedTask(UploadManager manager, Runnable task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public final void run() {
        // The count is decremented under manager.lock only after the wrapped task has returned
        // normally.
        this.task.run();
        synchronized (this.manager.lock) {
            UploadManager uploadManager = this.manager;
            uploadManager.activeCount--;
            return;
        }
    }
}
