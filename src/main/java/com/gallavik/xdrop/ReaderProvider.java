/*
 * Picks a reader for a key: key 5 gets the shared EmptyState instance, and any other key gets one
 * CrossFadeTransition built from index and enabled on first use and reused after that.
 */
package com.gallavik.xdrop;

public final class ReaderProvider implements ReaderFactory {
    public final int index;
    public final boolean enabled;
    public CrossFadeTransition lazyHandler;

    public ReaderProvider(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public Reader select(int key, boolean exec) {
        if (key == 5) {
            return EmptyState.INSTANCE;
        } else {
            if (lazyHandler == null) {
                lazyHandler = new CrossFadeTransition(index, enabled);
            }
            return lazyHandler;
        }
    }
}
