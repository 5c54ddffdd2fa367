package com.gallavik.xdrop;

/**
 * A task that has only a main-thread step. TaskExecutor runs it on the main looper (at once when
 * already there with no delay, else posted to TaskExecutor.mainHandler); the step receives null.
 */
public abstract class ErrorCallback extends BaseTask {

    public ErrorCallback() {
    }

    @Override
    public boolean hasFollowUp() {
        return true;
    }

    @Override
    public void onExecute(Object arg) {
        if (!cancelled) {
            onPostExecute(null);
        }
    }
}
