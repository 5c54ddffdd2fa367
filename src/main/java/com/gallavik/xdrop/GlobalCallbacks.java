package com.gallavik.xdrop;

/**
 * The task of the transfer screen in front: run again (on the main thread) whenever something
 * app-wide that the screen shows changes.
 */
public final class GlobalCallbacks {
    public static volatile BaseTask listener;

    private GlobalCallbacks() {
    }

    public static void notifyChanged() {
        BaseTask task = listener;
        if (task != null) {
            TaskExecutor.runOnUi(task);
        }
    }
}
