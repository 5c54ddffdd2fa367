package com.gallavik.xdrop;

/**
 * Receives the start, stop and destroy events of the screen an image load belongs to.
 */
public interface LifecycleObserver {
    void onStart();

    void onStop();

    void onDestroy();
}
