package com.gallavik.xdrop;

import android.graphics.Bitmap;

/**
 * Where a GIF decoder gets its bitmaps and byte/int buffers: bitmapPool (a BitmapPool) and
 * arrayPool (an array pool, or null to allocate new arrays).
 */
public final class ProviderHolder {
    public final Object bitmapPool;
    public final Object arrayPool;

    public ProviderHolder(BitmapPool bitmapPool, Object arrayPool) {
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
    }

    /** A bitmap of the size and config for a frame, reused from the pool when one fits. */
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return ((BitmapPool) bitmapPool).getDirty(width, height, config);
    }

    public void release(Bitmap bitmap) {
        ((BitmapPool) bitmapPool).put(bitmap);
    }
}
