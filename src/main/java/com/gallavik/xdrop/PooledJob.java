package com.gallavik.xdrop;

/**
 * A decode job kept in a pool for reuse: it holds the disk cache provider its work reads from and
 * writes to, and goes back to the pool it came from once released.
 */
public final class PooledJob {
    public final LazyDiskCacheProvider diskCacheProvider;
    public final ObjectPool pool;

    public PooledJob(LazyDiskCacheProvider diskCacheProvider, ObjectPool pool) {
        this.diskCacheProvider = diskCacheProvider;
        this.pool = pool;
    }

    /** The disk cache the job works against, created on first use. */
    public FileCache getDiskCache() {
        return diskCacheProvider.getDiskCache();
    }

    /** Hands the job back to its pool; false when the pool was full and the job is dropped. */
    public boolean release() {
        return pool.release(this);
    }
}
