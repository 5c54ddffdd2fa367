/*
 * Declares start, stop and destroy callbacks, each taking no arguments and returning nothing.
 */
package com.gallavik.xdrop;

public interface LifecycleHooks {
    void onDestroy();

    void onStart();

    void onStop();
}
