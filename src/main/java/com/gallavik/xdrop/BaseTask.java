package com.gallavik.xdrop;

import java.util.concurrent.Future;

/**
 * A unit of work for {@link TaskExecutor}: a background step, then a follow-up step on the main
 * thread that receives the exception the background step threw, or null.
 *
 * <p>The subclasses name these two steps differently (doInBackground / run / execute / runTask /
 * runInBackground / doWork / loadItems / computeSize / load for the background step, and
 * onPostExecute / onError / onFinished / onComplete / onFailure / onResult for the follow-up).
 * Each name is declared here and hands over to the next one, so whichever one a subclass overrides
 * is the one that runs.
 */
public abstract class BaseTask {
    /** Set by {@link #cancel()}; a cancelled task skips the steps that have not started yet. */
    public volatile boolean cancelled;
    /** The executor's handle, stored by TaskExecutor after a successful submit. */
    public Future future;
    /** What the background step threw; handed to the follow-up step. */
    public Exception error;

    public BaseTask() {
    }

    /** Cancels the task; a task already submitted is interrupted. */
    public void cancel() {
        cancelled = true;
        Future f = future;
        if (f != null) {
            f.cancel(true);
        }
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    // ---- background step (worker thread) ----

    public void doInBackground() throws Exception {
        run();
    }

    public void run() throws Exception {
        execute();
    }

    public void execute() throws Exception {
        runTask();
    }

    public void runTask() throws Exception {
        runInBackground();
    }

    public void runInBackground() throws Exception {
        doWork();
    }

    public void doWork() throws Exception {
        loadItems();
    }

    public void loadItems() throws Exception {
        computeSize();
    }

    public void computeSize() throws Exception {
        load();
    }

    /** Last name of the background step; a task with no background work leaves it as is. */
    public void load() throws Exception {
    }

    // ---- follow-up step (main thread) ----

    public void onPostExecute(Exception e) {
        onError(e);
    }

    public void onError(Exception e) {
        onFinished(e);
    }

    public void onFinished(Exception e) {
        onComplete(e);
    }

    public void onComplete(Exception e) {
        onFailure(e);
    }

    public void onFailure(Exception e) {
        onResult(e);
    }

    /** Last name of the follow-up step; a task with no follow-up leaves it as is. */
    public void onResult(Exception e) {
    }

    // ---- driving ----

    /**
     * Runs the background step on the calling thread and keeps what it threw in {@link #error}.
     */
    public final void runBackground() {
        if (cancelled) {
            return;
        }
        try {
            doInBackground();
        } catch (Exception e) {
            error = e;
        } catch (Throwable t) {
            error = new RuntimeException(t);
        }
    }

    /** Whether the follow-up step must be delivered on the main thread after the background step. */
    public boolean hasFollowUp() {
        return true;
    }

    /**
     * Main-thread entry: runs the follow-up step with the stored exception unless cancelled.
     * TaskExecutor calls it with null when it runs a main-thread task at once.
     */
    public void onExecute(Object arg) {
        if (!cancelled) {
            onPostExecute(error);
        }
    }
}
