/*
 * Schedules upload work on a shared TaskExecutor through two queues: each urgent task gets its own
 * runner, while pending tasks are run in batches by a BatchRunner. A task is either enqueued and
 * started at once, or handed to the executor's schedule and enqueued after a delay, in which case
 * it always lands in the pending queue. Every runner given to the executor is wrapped in a
 * ManagedTask, so activeCount, guarded by lock, rises when a runner is started and falls when it
 * ends. Upload tasks reach this singleton through peekInstance to record last-upload times and the
 * day's uploaded bytes.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.ReportInfo;
import com.dravovik.crashsight.crashreport.common.info.SightPkg;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public final class UploadManager {
    private static UploadManager instance;
    private final Context context;
    public UploadListener listener;

    private final TaskExecutor taskExecutor;
    /**
     * Bytes uploaded since the start of the day of lastUploadTime; both fields are updated under
     * lock.
     */
    private long lastUploadBytes;
    private long lastUploadTime;
    /**
     * Last successful upload time per task type, guarded by the map's own monitor rather than by
     * lock.
     */
    private Map<Integer, Long> lastUploadTimes = new HashMap<Integer, Long>();
    private LinkedBlockingQueue<Runnable> pendingTasks = new LinkedBlockingQueue<Runnable>();
    private LinkedBlockingQueue<Runnable> urgentTasks = new LinkedBlockingQueue<Runnable>();
    /**
     * Guards activeCount. ManagedTask takes this lock to decrement the count after its task
     * returns or throws.
     */
    final Object lock = new Object();
    int activeCount = 0;

    private UploadManager(Context context) {
        this.context = context;
        this.taskExecutor = TaskExecutor.getInstance();
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called once, and never creates the instance itself.
     */
    public static synchronized UploadManager peekInstance() {
        return instance;
    }

    public final void uploadReport(int reportId, int previewLevel, ReportInfo reportInfo, String secretId,
            String secretKey, UploadListener listener, long delayMs, boolean force) {
        try {
            // 870 becomes the task's uploadType, and so the key under which the time of its
            // success is stored.
            ReportUploadTask task = new ReportUploadTask(this.context, reportId, 870, reportInfo, secretId, secretKey, listener, true, force);
            // needDelay is true, so the task goes to the pending queue after delayMs, whatever
            // urgency is passed.
            submitTask(task, true, true, delayMs);
        } catch (Throwable e) {
            if (!CrashLog.warn(e)) {
                e.printStackTrace();
            }
        }
    }

    public final void uploadPacket(int previewLevel, SightPkg.RequestPkg pkg, String secretId,
            String secretKey, UploadListener listener, long delayMs, boolean isSync) {
        int cmd = pkg.getCmd();
        // encodeRequest returns null on failure, and that null is passed on as the request's data.
        byte[] data = PacketCodec.encodeRequest(pkg);
        try {
            ReportRequest request = new ReportRequest(this.context, previewLevel, cmd, data, secretId, secretKey, listener, true, isSync);
            submitTask(request, true, true, delayMs);
        } catch (Throwable e) {
            if (!CrashLog.warn(e)) {
                e.printStackTrace();
            }
        }
    }

    public final void uploadPacketDefault(int previewLevel, SightPkg.RequestPkg pkg, String secretId, String secretKey, UploadListener listener, boolean isUrgent) {
        int cmd = pkg.getCmd();
        byte[] data = PacketCodec.encodeRequest(pkg);
        // No delay and zero retry and timeout values; isUrgent alone picks the queue.
        uploadBytes(previewLevel, cmd, data, secretId, secretKey, listener, 0, 0, isUrgent, null);
    }

    private void uploadBytes(int previewLevel, int cmd, byte[] data, String secretId, String secretKey,
            UploadListener listener, int retryCount, int timeout, boolean isUrgent, Map<String, String> params) {
        try {
            ReportRequest request = new ReportRequest(this.context, previewLevel, cmd, data, secretId, secretKey, listener, 0, 0, false, params);
            // needDelay is false: the request is queued at once, and startTasks runs right away on
            // the calling thread.
            submitTask(request, isUrgent, false, 0);
        } catch (Throwable e) {
            if (!CrashLog.warn(e)) {
                e.printStackTrace();
            }
        }
    }

    private void submitTask(Runnable task, boolean isUrgent, boolean needDelay, long delayMs) {
        CrashLog.debug("[UploadManager] Add upload task (pid=%d | tid=%d)", new Object[] { Integer.valueOf(android.os.Process.myPid()), Integer.valueOf(android.os.Process.myTid())});
        if (needDelay) {
            enqueueLater(task, delayMs);
        } else {
            enqueue(task, isUrgent);
            // startTasks(0) starts every task queued so far, not only this one.
            startTasks(0);
        }
    }

    private boolean enqueue(Runnable task, boolean isUrgent) {
        return (isUrgent ? urgentTasks : pendingTasks).offer(task);
    }

    private void enqueueLater(final Runnable task, long delayMs) {
        taskExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // Delayed tasks always go to the pending queue, so they run inside a batch.
                enqueue(task, false);
                startTasks(0);
            }
        }, delayMs);
    }

    /**
     * Starts each urgent task on its own and the queued others in one batch of up to max (all of
     * them when max is 0 or less), counting each started runner in activeCount.
     */
    private void startTasks(int max) {
        Runnable task;
        // Each urgent task gets its own ManagedTask instead of waiting behind others in a batch.
        while ((task = urgentTasks.poll()) != null) {
            synchronized (lock) {
                activeCount++;
            }
            taskExecutor.execute(new ManagedTask(this, task));
        }
        // With 3 urgent and 5 pending tasks and max 0, three single runners and one batch of 5
        // start, and activeCount rises by 4. The batch size is read now, and the batch stops after
        // that many tasks or when the queue is empty.
        int count = max > 0 ? max : pendingTasks.size();
        if (count > 0) {
            synchronized (lock) {
                // The count is raised before execute, so a runner that ends before this method
                // returns cannot push activeCount below zero.
                activeCount++;
            }
            taskExecutor.execute(new ManagedTask(this, new BatchRunner(this, count, pendingTasks)));
        }
    }

    public final native boolean b(int taskType);

    /**
     * A later time for the same type overwrites the earlier one.
     */
    public final void setLastUploadTime(int taskType, long timestamp) {
        synchronized (lastUploadTimes) {
            lastUploadTimes.put(taskType, timestamp);
        }
    }

    public final long getLastUploadTime(int taskType) {
        synchronized (lastUploadTimes) {
            Long time = lastUploadTimes.get(taskType);
            // 0 for a type with no recorded upload.
            return time == null ? 0L : time;
        }
    }

    public final native long a(boolean isUpload);

    /**
     * Counts the bytes of a successful upload into today's total.
     */
    protected final void addUploadedBytes(long bytes, boolean isSuccess) {
        if (!isSuccess) {
            return;
        }
        synchronized (lock) {
            long now = System.currentTimeMillis();
            // If the previous upload came before today's start, the old total is dropped first:
            // 400 bytes yesterday and then 300 today leave 300, while two 300-byte uploads today
            // leave 600.
            if (lastUploadTime < CrashUtils.getTodayStartTime()) {
                lastUploadBytes = 0;
            }
            lastUploadBytes += bytes;
            // Recording the time of this upload lets the next call tell whether a new day has
            // begun.
            lastUploadTime = now;
        }
    }
}
