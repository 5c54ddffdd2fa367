package com.gallavik.xdrop;

/**
 * Shared task holders. defaults holds, in a TaskRunner, the stateless JobRunner (type 1) that
 * ShareApp runs on the serial executor at start: it refreshes the local categories of the content
 * type currently shown (ContentState.type).
 */
public final class TaskConstants {
    public static final TaskRunner defaults = new TaskRunner(0, 0L, 0L, new JobRunner(1, null));

    private TaskConstants() {
    }
}
