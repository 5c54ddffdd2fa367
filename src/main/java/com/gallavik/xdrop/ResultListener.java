/*
 * Callback for load and update events, each receiving a LifecycleObserver.
 */
package com.gallavik.xdrop;

public interface ResultListener {
    void onLoaded(LifecycleObserver observer);

    void onUpdated(LifecycleObserver observer);
}
