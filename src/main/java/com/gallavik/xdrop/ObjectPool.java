package com.gallavik.xdrop;

/**
 * A fixed-size pool of reusable objects: acquire hands out the most recently released one (null
 * when the pool is empty), release keeps an object for reuse unless the pool is full.
 */
public class ObjectPool {
    private final Object[] pool;
    private int poolSize;

    public ObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    public Object acquire() {
        if (poolSize > 0) {
            int last = poolSize - 1;
            Object instance = pool[last];
            pool[last] = null;
            poolSize--;
            return instance;
        }
        return null;
    }

    /** Returns false when the pool is full and the object is dropped. */
    public boolean release(Object instance) {
        for (int i = 0; i < poolSize; i++) {
            if (pool[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (poolSize < pool.length) {
            pool[poolSize] = instance;
            poolSize++;
            return true;
        }
        return false;
    }
}
