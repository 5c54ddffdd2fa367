package com.gallavik.xdrop;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Small helpers of the image loader: size checks, equality, hashing and snapshots.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** A size is valid when positive or Integer.MIN_VALUE (keep the original size). */
    public static boolean isValidSize(int width, int height) {
        return isValidDimension(width) && isValidDimension(height);
    }

    private static boolean isValidDimension(int dimen) {
        return dimen > 0 || dimen == Integer.MIN_VALUE;
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int getBitmapSize(Bitmap bitmap) {
        return ResourceUtils.getBitmapByteSize(bitmap);
    }

    /** A copy of the collection, safe to iterate while the original changes. */
    public static ArrayList snapshot(Collection collection) {
        ArrayList list = new ArrayList(collection.size());
        for (Object o : collection) {
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }
}
