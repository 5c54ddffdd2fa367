package com.gallavik.xdrop;

/**
 * Result of a peer/service operation. The boolean answer (connected / enabled) is named
 * differently by the implementers; each name hands over to the next, so whichever one an
 * implementer overrides is the one that runs. onFinished reports the end of a list update.
 */
public interface Callback {

    default void onResult(boolean ok) {
        onEnabledChanged(ok);
    }

    default void onEnabledChanged(boolean enabled) {
        setConnected(enabled);
    }

    /** Last name of the boolean answer; an implementer that ignores it leaves it as is. */
    default void setConnected(boolean connected) {
    }

    /** The update is done; result may be null. An implementer that ignores it leaves it as is. */
    default void onFinished(Object result) {
    }
}
