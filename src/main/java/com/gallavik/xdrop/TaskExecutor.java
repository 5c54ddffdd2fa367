/*
 * Routes BaseTask work either to the main thread or to static thread pools. Tasks that are
 * ErrorCallback instances are skipped if cancelled. They run inline when the delay is zero and the
 * caller is already on the main looper; otherwise they are sent to mainHandler as message 1 after
 * the summed delay. Other tasks are wrapped in a TaskRunner and submitted to an executor, with the
 * returned Future stored on the task. dispatch uses singleExecutor for type 1 and cachedExecutorD
 * otherwise, postTask uses cachedExecutorD, and postWithPool uses cachedExecutorC.
 */
package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class TaskExecutor {
    /**
     * Bound to the main looper, so messages it receives are handled on the main thread.
     */
    public static final TaskHandler mainHandler = new TaskHandler(Looper.getMainLooper());
    /**
     * Has one worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public static final ExecutorService cachedExecutorC = Executors.newCachedThreadPool();
    public static final ExecutorService cachedExecutorD = Executors.newCachedThreadPool();
    public static final ExecutorService cachedExecutorE = Executors.newCachedThreadPool();
    public static final ExecutorService cachedExecutorF = Executors.newCachedThreadPool();
    /**
     * Runs at most five threads; further submissions wait in the queue.
     */
    public static final ExecutorService fixedExecutorG = Executors.newFixedThreadPool(5);
    public static final ExecutorService fixedExecutorH = Executors.newFixedThreadPool(5);

    /**
     * j1 and j2 are summed into the delay, in milliseconds, for the main-thread path; pool tasks
     * pass both to TaskRunner unchanged. Returns t, or null if pool submission throws. Example:
     * dispatch(2, 300, 0, t) for a plain task submits TaskRunner(2, 300, 0, t) to cachedExecutorD.
     */
    public static BaseTask dispatch(int type, long j1, long j2, BaseTask t) {
        if (t instanceof ErrorCallback) {
            // A cancelled callback task is returned without being run or posted.
            if (t.cancelled) {
                return t;
            } else {
                long sum = j1 + j2;
                // Run immediately when already on the main thread with no delay
                if (sum == 0L && Looper.myLooper() == Looper.getMainLooper()) {
                    try {
                        // Any exception or error from onExecute is reported and not rethrown, so
                        // the caller carries on.
                        t.onExecute(null);
                    } catch (Exception e) {
                        ErrorReporter.reportError(AppContext.context, e);
                    } catch (Throwable w) {
                        ErrorReporter.reportError(AppContext.context, w);
                    }
                    return t;
                } else {
                    Handler h = mainHandler;
                    // Used for a non-zero delay or a caller off the main thread. Example: a delay
                    // of 0 from a worker thread is posted with no wait.
                    h.sendMessageDelayed(h.obtainMessage(1, t), sum);
                    return t;
                }
            }
        } else {
            try {
                boolean t2 = type == 1;
                Future hm = (t2 ? singleExecutor : cachedExecutorD).submit(new TaskRunner(2, j1, j2, t));
                t.future = hm;
                return t;
            } catch (Throwable w) {
                // Null tells the caller that submission failed, for example because the executor
                // rejected the task.
                return null;
            }
        }
    }

    public static void execute(BaseTask t) {
        dispatch(2, 0L, 0L, t);
    }

    /**
     * Passes j as the first delay part. Type 2 sends pool tasks to cachedExecutorD.
     */
    public static void executeDelayed(BaseTask t, long j) {
        dispatch(2, j, 0L, t);
    }

    public static void postDelayed(BaseTask t, long j) {
        dispatch(2, j, 0L, t);
    }

    /** Main-thread tasks run at once when already on the main thread, else are posted there. */
    public static void runOnUi(BaseTask t) {
        postTask(t, 0L, 0L);
    }

    public static void executeSerial(BaseTask t) {
        // Type 1 sends pool tasks to singleExecutor, so they run one after another.
        dispatch(1, 0L, 0L, t);
    }

    public static void submitToFixedPool(BaseTask3 t) {
        try {
            // runnable must be a TaskRunnable. A failed cast or rejected submission is swallowed,
            // and nothing reports it.
            fixedExecutorG.submit((TaskRunnable) t.runnable);
        } catch (Throwable w) {

        }
    }

    /**
     * Follows the same main-thread path as dispatch, but the whole body sits inside try, so any
     * failure returns null. Pool tasks use TaskRunner mode 0 on cachedExecutorD.
     */
    public static BaseTask postTask(BaseTask t, long j1, long j2) {
        try {
            if (t instanceof ErrorCallback) {
                if (t.cancelled) {
                    return t;
                } else {
                    long sum = j1 + j2;
                    if (sum == 0L && Looper.myLooper() == Looper.getMainLooper()) {
                        try {
                            t.onExecute(null);
                        } catch (Exception e) {
                            ErrorReporter.reportError(AppContext.context, e);
                        } catch (Throwable w) {
                            ErrorReporter.reportError(AppContext.context, w);
                        }
                        return t;
                    } else {
                        Handler h = mainHandler;
                        h.sendMessageDelayed(h.obtainMessage(1, t), sum);
                        return t;
                    }
                }
            } else {
                Future hm = cachedExecutorD.submit(new TaskRunner(0, j1, j2, t));
                t.future = hm;
                return t;
            }
        } catch (Throwable w) {
            return null;
        }
    }

    public static void postRunnable(BaseTask3 t) {
        try {
            cachedExecutorD.submit((TaskRunnable) t.runnable);
        } catch (Throwable w) {

        }
    }

    public static void postTaskNow(BaseTask t) {
        postTask(t, 0L, 0L);
    }

    /**
     * Like postTask, except that pool tasks use TaskRunner mode 1 on cachedExecutorC, a separate
     * pool from cachedExecutorD.
     */
    public static BaseTask postWithPool(BaseTask t, long j1, long j2) {
        try {
            if (t instanceof ErrorCallback) {
                if (t.cancelled) {
                    return t;
                } else {
                    long sum = j1 + j2;
                    if (sum == 0L && Looper.myLooper() == Looper.getMainLooper()) {
                        try {
                            t.onExecute(null);
                        } catch (Exception e) {
                            ErrorReporter.reportError(AppContext.context, e);
                        } catch (Throwable w) {
                            ErrorReporter.reportError(AppContext.context, w);
                        }
                        return t;
                    } else {
                        Handler h = mainHandler;
                        h.sendMessageDelayed(h.obtainMessage(1, t), sum);
                        return t;
                    }
                }
            } else {
                Future hm = cachedExecutorC.submit(new TaskRunner(1, j1, j2, t));
                t.future = hm;
                return t;
            }
        } catch (Throwable w) {
            return null;
        }
    }

    public static void postRunnableWithPool(BaseTask3 t) {
        try {
            cachedExecutorC.submit((TaskRunnable) t.runnable);
        } catch (Throwable w) {

        }
    }

    public static void postWithPoolNow(BaseTask t) {
        postWithPool(t, 0L, 0L);
    }

    /**
     * Delay j becomes the first delay part; the second stays 0.
     */
    public static void postWithDelay(BaseTask t, long j) {
        postWithPool(t, j, 0L);
    }
}
