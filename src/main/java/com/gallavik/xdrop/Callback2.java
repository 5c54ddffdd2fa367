package com.gallavik.xdrop;

/**
 * One-shot notice handed to a panel or animation: the panel collapsed and the session may go on
 * (onSessionReady), the waiting was cancelled (onCancel), or an animation ended (onAnimationDone).
 * Each implementor answers the notices it is given; the others do nothing for it.
 */
public interface Callback2 {
    default void onSessionReady() {
    }

    default void onCancel() {
    }

    default void onAnimationDone() {
    }
}
