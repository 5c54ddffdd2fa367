package com.gallavik.xdrop;

import java.util.ArrayList;

/**
 * A queue of tasks run a few at a time: tasks are enqueued as pending, takeNext moves the next
 * ones to active when there is room, and finished tasks leave the active list.
 */
public interface ContentLoader {
    /** Moves the next pending tasks to active and returns them, or null when none may start. */
    ArrayList takeNext();

    void cancelAll();

    boolean prioritize(TransferTask task);

    void removePending(TransferTask task);

    void enqueue(TransferTask task);

    void removeActive(TransferTask task);

    /** A started task is done: it leaves the active list. */
    default void onTaskFinished(TransferTask task) {
        removeActive(task);
    }

    /** The pending tasks that may start now. */
    default ArrayList getPendingTasks() {
        return takeNext();
    }

    /** Drops every pending task and cancels the active ones. */
    default void stop() {
        cancelAll();
    }
}
