/*
 * Makes ObjectPool's acquire and release mutually exclusive by running each under one lock object,
 * so threads sharing the pool don't interleave them.
 */
package com.gallavik.xdrop;

public final class SynchronizedPool extends ObjectPool {
    public final Object mLock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public final Object acquire() {
        synchronized (this.mLock) {
            return super.acquire();
        }
    }

    @Override
    public final boolean release(Object instance) {
        synchronized (this.mLock) {
            return super.release(instance);
        }
    }
}
