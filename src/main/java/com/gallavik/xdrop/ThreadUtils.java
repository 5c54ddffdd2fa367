package com.gallavik.xdrop;

/**
 * Task entry points used by the player screens and the share pages: the pools and main-looper
 * dispatch of TaskExecutor, with delays.
 */
public abstract class ThreadUtils extends TaskExecutor {
    /** Runs t after delay ms (on the main looper for main-thread callbacks). */
    public static void execute(BaseTask t, long delay) {
        dispatch(2, delay, 0L, t);
    }

    /** Runs t after j1 + j2 ms. */
    public static void execute(BaseTask t, long j1, long j2) {
        dispatch(2, j1, j2, t);
    }

    /** Runs t at once. */
    public static void run(BaseTask t) {
        execute(t);
    }
}
