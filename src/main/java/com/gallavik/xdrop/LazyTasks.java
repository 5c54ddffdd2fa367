package com.gallavik.xdrop;

/**
 * Runs low-priority row work (sizes and counts shown in list rows) on the shared pool: the
 * background step on a worker thread, the result on the main thread.
 */
public final class LazyTasks {
    private LazyTasks() {
    }

    public static void runInBackground(BaseTask task) {
        TaskExecutor.postWithPoolNow(task);
    }
}
