package com.gallavik.xdrop;

import java.io.Serializable;
import java.util.concurrent.Executor;

/**
 * Hands the results of a profile install to its listener (config) on the listener's executor,
 * one {@link MessageRunnable} per result.
 */
public final class MessageOwner {
    public final Executor executor;
    public final ResourceConfig config;

    public MessageOwner(Executor executor, ResourceConfig config) {
        this.executor = executor;
        this.config = config;
    }

    /** Posts result what (with its extra, may be null) to the listener; nothing without one. */
    public final void post(int what, Serializable payload) {
        if (config == null) return;
        executor.execute(new MessageRunnable(this, what, payload));
    }
}
