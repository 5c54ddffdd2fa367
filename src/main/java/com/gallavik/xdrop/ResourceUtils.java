/*
 * Static helpers: the bytes a bitmap occupies, and a snapshot of a collection taken by
 * CollectionUtils.snapshot.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Byte sizes of bitmaps and snapshots of request sets.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getBitmapByteSize(Bitmap bitmap) {
        // A recycled bitmap throws instead of giving a size.
        if (bitmap.isRecycled()) {
            throw new IllegalStateException("Cannot obtain size for recycled Bitmap: " + bitmap);
        }
        try {
            return bitmap.getAllocationByteCount();
        } catch (NullPointerException e) {
            return bitmap.getHeight() * bitmap.getRowBytes();
        }
    }

    public static ArrayList getSnapshot(Collection collection) {
        return CollectionUtils.snapshot(collection);
    }
}
