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

    /** As an object pool (RecyclerView's animation records): the free instances. */
    private ObjectPool pool;

    public BasePool() {
    }

    /** An object pool keeping at most maxPoolSize free instances. */
    public BasePool(int maxPoolSize) {
        this.pool = new ObjectPool(maxPoolSize);
        this.maxSize = maxPoolSize;
    }

    /** A free instance taken out of the pool, or null when it is empty. */
    public Object acquire() {
        return pool == null ? null : pool.acquire();
    }

    /** Puts instance back; false when the pool is full. Releasing one already in the pool is an error. */
    public boolean release(Object instance) {
        return pool != null && pool.release(instance);
    }

    public BasePool(int ecCodewords, TypedPoint... blockGroups) {
        this.intValue = ecCodewords;
        this.value = blockGroups;
    }
}
