package com.gallavik.xdrop;

import android.os.Process;

/**
 * Worker-thread side of a {@link BaseTask}: waits the delay, runs the background step, then posts
 * the task to TaskExecutor.mainHandler (what 1) so its follow-up step runs on the main thread.
 * code tells which pool submitted it: 0 cachedExecutorD (postTask), 1 cachedExecutorC
 * (postWithPool), 2 dispatch.
 */
public final class TaskRunner implements Runnable {
    public final int code;
    public final long delay;
    public final long extraDelay;
    public final BaseTask task;

    public TaskRunner(int code, long delay, long extraDelay, BaseTask task) {
        this.code = code;
        this.delay = delay;
        this.extraDelay = extraDelay;
        this.task = task;
    }

    /** Runs the task on the shared worker pool, its follow-up on the main thread. */
    public static void execute(BaseTask task) {
        TaskExecutor.execute(task);
    }

    @Override
    public void run() {
        BaseTask t = this.task;
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        } catch (Throwable ignored) {
        }
        long wait = delay + extraDelay;
        if (wait > 0L) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // cancel() interrupts the worker; nothing runs then.
                return;
            }
        }
        if (t.cancelled) {
            return;
        }
        t.runBackground();
        if (t.cancelled || !t.hasFollowUp()) {
            if (t.error != null && !t.hasFollowUp()) {
                ErrorReporter.reportError(AppContext.context, t.error);
            }
            return;
        }
        TaskHandler h = TaskExecutor.mainHandler;
        h.sendMessage(h.obtainMessage(1, t));
    }
}
