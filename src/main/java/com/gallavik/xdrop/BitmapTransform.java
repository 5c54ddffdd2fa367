/*
 * Adapts a bitmap-only transformation to Glide's resource-level transform call. After checking the
 * requested size, transform takes the shared BitmapPool from Glide and the resource's Bitmap, then
 * passes both to the subclass's transformBitmap. If the subclass returns the same bitmap, the
 * original resource is handed back; otherwise the result is wrapped as a new pooled
 * BitmapResource.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

public abstract class BitmapTransform implements Transformation2 {
    public abstract Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    @Override
    public final Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        if (CollectionUtils.isValidSize(outWidth, outHeight)) {
            BitmapPool bitmapPool = Glide.get(context).bitmapPool;
            Bitmap bitmap = (Bitmap) resource.get();
            // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so either dimension falls back to
            // the source bitmap's own size before the subclass runs.
            if (outWidth == Integer.MIN_VALUE) {
                outWidth = bitmap.getWidth();
            }
            if (outHeight == Integer.MIN_VALUE) {
                outHeight = bitmap.getHeight();
            }
            Bitmap transform = transformBitmap(bitmapPool, bitmap, outWidth, outHeight);
            if (bitmap.equals(transform)) {
                return resource;
            }
            return BitmapResource.wrap(transform, bitmapPool);
        }
        throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
    }
}
