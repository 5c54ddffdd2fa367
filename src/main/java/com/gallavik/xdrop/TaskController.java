package com.gallavik.xdrop;

/**
 * A task that can be submitted with a priority, executed or cancelled.
 */
public interface TaskController {
    void cancel();

    void execute();

    int getPriority();

    Class getTaskClass();

    void submit(Priority priority, ResultCallback2 callback);
}
