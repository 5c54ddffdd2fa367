/*
 * TimeoutListener implementation whose start, stop and destroy callbacks are all empty.
 */
package com.gallavik.xdrop;

public final class EmptyLifecycleObserver implements TimeoutListener {
    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }
}
