package com.gallavik.xdrop;

import java.util.ArrayDeque;

/**
 * Cache key of a model at a size (width x height). Keys are reused: obtain takes one from POOL,
 * and a cache that drops a key (see ItemPool) offers it back.
 */
public final class PooledKey {
    public static final ArrayDeque POOL = new ArrayDeque<>(0);

    public Object model;
    public int width;
    public int height;

    public static PooledKey obtain(Object model, int width, int height) {
        PooledKey key;
        synchronized (POOL) {
            key = (PooledKey) POOL.poll();
        }
        if (key == null) {
            key = new PooledKey();
        }
        key.model = model;
        key.width = width;
        key.height = height;
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PooledKey)) return false;
        PooledKey other = (PooledKey) o;
        return width == other.width && height == other.height
                && (model == null ? other.model == null : model.equals(other.model));
    }

    @Override
    public int hashCode() {
        return ((height * 31) + width) * 31 + (model == null ? 0 : model.hashCode());
    }
}
