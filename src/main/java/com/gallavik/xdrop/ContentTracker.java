package com.gallavik.xdrop;

import java.util.ArrayList;

/**
 * Runs the load requests of the content pages one at a time: each page queues its load task
 * (wrapped in a SessionState) in queue, and processQueue starts the next one when the previous has
 * finished. The page currently shown puts its request at the front so it loads first.
 */
public final class ContentTracker {

    /** Runs a queued page load and starts the next one once its main-thread step has run. */
    public static final class TrackedTask extends BaseTask {
        public final ContentTracker tracker;
        public final SessionState entry;

        public TrackedTask(ContentTracker tracker, SessionState entry) {
            this.tracker = tracker;
            this.entry = entry;
        }

        @Override
        public void doInBackground() throws Exception {
            entry.state.doInBackground();
        }

        @Override
        public void onPostExecute(Exception e) {
            try {
                if (!entry.state.isCancelled()) {
                    entry.state.onPostExecute(e);
                }
            } finally {
                tracker.finished(this);
            }
        }
    }

    /** Cancels the load that is running when the pages go away. */
    public static final class Watcher {
        public TrackedTask running;

        public final void stop() {
            TrackedTask task = running;
            running = null;
            if (task != null) {
                task.entry.state.cancel();
                task.cancel();
            }
        }
    }

    public final RequestQueue queue = new RequestQueue(0);
    public final Object loader = queue;
    public final Watcher observer = new Watcher();
    public boolean stopped;

    /** Starts the next queued load when none is running. */
    public final void processQueue() {
        if (stopped) {
            return;
        }
        ArrayList next = queue.takeNext();
        if (next == null) {
            return;
        }
        for (Object o : next) {
            SessionState entry = (SessionState) o;
            if (entry.state == null) {
                queue.removeActive(entry);
                continue;
            }
            TrackedTask task = new TrackedTask(this, entry);
            observer.running = task;
            TaskExecutor.dispatch(1, 0L, 0L, task);
        }
    }

    final void finished(TrackedTask task) {
        if (observer.running == task) {
            observer.running = null;
        }
        queue.removeActive(task.entry);
        processQueue();
    }

    public final void stop() {
        stopped = true;
        queue.stop();
        observer.stop();
    }
}
