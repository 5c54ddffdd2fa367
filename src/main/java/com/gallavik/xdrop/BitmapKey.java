/*
 * Bitmap lookup key whose equality and hash depend only on size and config. Because both fields
 * are mutable, a key must not change while it is stored in a hash-based map. release returns the
 * key to its owning BitmapPool2 through offer.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;

/**
 * 用于查找Bitmap的缓存key
 */
public final class BitmapKey implements CacheKey2 {
    public final BitmapPool2 pool;
    public int size;
    public Bitmap.Config config;

    public BitmapKey(BitmapPool2 pool){
        this.pool = pool;
    }

    @Override
    public final void release() {
        this.pool.offer(this);
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof BitmapKey) && this.size == ((BitmapKey) other).size && CollectionUtils.areEqual(this.config, ((BitmapKey) other).config);
    }

    @Override
    public final int hashCode() {
        // The hash is size times 31 plus the config hash, where a null config counts as 0; for
        // example, size 4 with a null config gives 124.
        return this.size * 31 + (this.config == null ? 0 : this.config.hashCode());
    }

    @Override
    public final String toString() {
        return BitmapKeyFormatter.format(this.size, this.config);
    }
}
