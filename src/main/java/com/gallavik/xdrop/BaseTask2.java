package com.gallavik.xdrop;

/**
 * A background-only task: TaskExecutor runs its background step on a worker thread and delivers
 * nothing to the main thread afterwards.
 */
public abstract class BaseTask2 extends BaseTask {

    public BaseTask2() {
    }

    @Override
    public boolean hasFollowUp() {
        return false;
    }
}
