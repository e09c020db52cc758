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
        // The count is decremented under manager.lock once the wrapped task has returned or
        // thrown.
        try {
            this.task.run();
        } finally {
            synchronized (this.manager.lock) {
                this.manager.activeCount--;
            }
        }
    }
}
