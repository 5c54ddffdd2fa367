package com.gallavik.xdrop;

/**
 * Holds a FragmentContext that is fixed at construction and cannot be reassigned.
 */
public final class TransportHolder {
    public final FragmentContext context;

    public TransportHolder(FragmentContext context) {
        this.context = context;
    }
}
