package com.gallavik.xdrop;

/**
 * Readies an object that goes back into a pool (for example clears a list), so the next taker
 * gets it clean.
 */
public interface ResourceReleaser {
    void release(Object item);
}
