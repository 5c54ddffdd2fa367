package com.gallavik.xdrop;

/**
 * What a connectivity change restarts: the request tracker of an owner; the owner is the lock held
 * while the tracker restarts its requests.
 */
public final class ConnectivityCallback {
    public final Object owner;
    public final RequestTracker tracker;

    public ConnectivityCallback(Object owner, RequestTracker tracker) {
        this.owner = owner;
        this.tracker = tracker;
    }
}
