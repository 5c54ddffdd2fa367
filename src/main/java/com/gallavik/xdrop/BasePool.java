package com.gallavik.xdrop;

/**
 * Shared holder class. As a Data Matrix block layout (the two constructors below) intValue is the
 * error correction codewords per block and value the TypedPoint[] block groups (x blocks of y
 * data codewords each).
 */
public class BasePool {
    public int intValue;
    public Object value;
    /** As OperatePanel's session stats: the addresses of users seen online, and the peak count plus one. */
    public final Object set = new java.util.HashSet();
    public int maxSize;

    /** As an object pool (RecyclerView's animation records): the free instances, most recent last. */
    private Object[] pool;
    private int poolSize;

    public BasePool() {
    }

    /** An object pool keeping at most maxPoolSize free instances. */
    public BasePool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
        this.maxSize = maxPoolSize;
    }

    /** A free instance taken out of the pool, or null when it is empty. */
    public Object acquire() {
        if (pool == null || poolSize == 0) {
            return null;
        }
        int last = poolSize - 1;
        Object instance = pool[last];
        pool[last] = null;
        poolSize--;
        return instance;
    }

    /** Puts instance back; false when the pool is full. Releasing one already in the pool is an error. */
    public boolean release(Object instance) {
        if (pool == null) {
            return false;
        }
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

    public BasePool(int ecCodewords, TypedPoint... blockGroups) {
        this.intValue = ecCodewords;
        this.value = blockGroups;
    }
}
