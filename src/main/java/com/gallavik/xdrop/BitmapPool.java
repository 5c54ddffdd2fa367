/*
 * Declares a pool that hands out and takes back Bitmaps by width, height and config, with trimming
 * and full clearing.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;

/**
 * Bitmap 缓存池
 */
public interface BitmapPool {
    void trimToSize(int size);

    Bitmap getDirty(int width, int height, Bitmap.Config config);

    Bitmap get(int width, int height, Bitmap.Config config);

    void put(Bitmap bitmap);

    void clearMemory();
}
