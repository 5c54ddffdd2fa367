package com.gallavik.xdrop;

/**
 * Holds a LocalBroadcastHelper that is fixed at construction and cannot be reassigned.
 */
public final class TransportHolder {
    public final LocalBroadcastHelper context;

    public TransportHolder(LocalBroadcastHelper context) {
        this.context = context;
    }
}
