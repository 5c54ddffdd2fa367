/*
 * Crops a bitmap to a centered circle whose diameter is the smaller of the requested width and
 * height, drawing into a bitmap taken from the pool. The paints, the drawing lock and the alpha
 * helpers all come from BitmapTransformUtils, and any temporary alpha-capable copy goes back to
 * the pool afterwards. Every instance is equal, hashes the same and writes the same fixed bytes to
 * the disk cache key.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.security.MessageDigest;
import java.util.concurrent.locks.Lock;

public final class CircleCropTransformation extends BitmapTransform {
    public static final byte[] idBytes = "com.bumptech.glide.load.resource.bitmap.CircleCrop.1".getBytes(CacheKey2.CHARSET);

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
    }

    @Override
    public final Bitmap transformBitmap(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
        Paint paint = BitmapTransformUtils.defaultPaint;
        int min = Math.min(outWidth, outHeight);
        float size = min;
        float radius = size / 2.0f;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float srcWidth = width;
        float srcHeight = height;
        // The larger ratio makes the image cover the whole square. For a 200x100 source into a
        // 100x100 output, max(0.5, 1.0) = 1.0, so the image is drawn at 200x100 with left = -50,
        // and the overflow on both sides is cut off.
        float max = Math.max(size / srcWidth, size / srcHeight);
        float scaledWidth = srcWidth * max;
        float scaledHeight = max * srcHeight;
        float left = (size - scaledWidth) / 2.0f;
        float top = (size - scaledHeight) / 2.0f;
        RectF rectF = new RectF(left, top, scaledWidth + left, scaledHeight + top);
        // Drawing works on an alpha-capable version of the input, because the pixels outside the
        // circle must end up transparent.
        Bitmap source = BitmapTransformUtils.getAlphaSafeBitmap(bitmap, bitmapPool);
        Bitmap result = bitmapPool.get(min, min, BitmapTransformUtils.getAlphaSafeConfig(bitmap));
        result.setHasAlpha(true);
        // Drawing happens under the shared bitmap lock, and the canvas lets go of the result
        // before the lock is released.
        Lock lock = BitmapTransformUtils.bitmapLock;
        lock.lock();
        try {
            Canvas canvas = new Canvas(result);
            canvas.drawCircle(radius, radius, radius, BitmapTransformUtils.circleShapePaint);
            canvas.drawBitmap(source, null, rectF, BitmapTransformUtils.circleBitmapPaint);
            canvas.setBitmap(null);
        } finally {
            lock.unlock();
        }
        // The temporary copy goes back to the pool only when it is not the caller's input bitmap,
        // so the input is never recycled here.
        if (!source.equals(bitmap)) {
            bitmapPool.put(source);
        }
        return result;
    }

    public final boolean equals(Object obj) {
        return obj instanceof CircleCropTransformation;
    }

    /**
     * The hash is a constant, which matches equals treating every instance as equal.
     */
    public final int hashCode() {
        return 1101716364;
    }
}
