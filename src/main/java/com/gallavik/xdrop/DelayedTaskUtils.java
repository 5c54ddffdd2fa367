package com.gallavik.xdrop;

import java.util.concurrent.ExecutorService;

/**
 * The shared pools of TaskExecutor under the name most callers use, plus the entry points for
 * pool jobs (BaseTask3) that TaskExecutor does not name.
 */
public abstract class DelayedTaskUtils extends TaskExecutor {
    /** The pool for per-item transfer jobs. */
    public static final ExecutorService executor = fixedExecutorH;

    /** Main-thread callbacks run on the main looper; other tasks on cached pool D. */
    public static void post(BaseTask t) {
        postTaskNow(t);
    }

    /** A pool job, run on cached pool D; submit failures are swallowed. */
    public static void post(BaseTask3 t) {
        postRunnable(t);
    }

    /** A pool job, run on the fixed pool. */
    public static void submit(BaseTask3 t) {
        submitToFixedPool(t);
    }

    /** A pool job, run on cached pool C. */
    public static void runInBackground(BaseTask3 t) {
        postRunnableWithPool(t);
    }

    /** j is the delay in ms. */
    public static void postDelayed(BaseTask t, long j) {
        executeDelayed(t, j);
    }
}
