/*
 * Rounds a bitmap's corners by drawing it, through a clamped bitmap shader, as a rounded rectangle
 * onto a transparent ARGB_8888 bitmap from the pool. Equality, hash and digest depend only on the
 * radius, so two instances with the same radius count as the same transform.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Rounds the corners of the bitmap with the given radius in pixels.
 */
public final class CornerTransformation extends BitmapTransform {
    private static final byte[] ID = "com.gallavik.xdrop.CornerTransformation".getBytes(CacheKey2.CHARSET);

    public final int radius;

    public CornerTransformation(int radius) {
        if (radius <= 0) {
            throw new IllegalArgumentException("radius must be greater than 0.");
        }
        this.radius = radius;
    }

    @Override
    public Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = BitmapTransformUtils.getAlphaSafeBitmap(toTransform, pool);
        // The result takes the source's own size; outWidth and outHeight are not used.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, result.getWidth(), result.getHeight());
        BitmapTransformUtils.bitmapLock.lock();
        try {
            Canvas canvas = new Canvas(result);
            // Clears the result first, so the pixels outside the rounded rectangle stay
            // transparent.
            canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.setBitmap(null);
        } finally {
            BitmapTransformUtils.bitmapLock.unlock();
        }
        // Only a separate copy goes back to the pool; the caller's bitmap is left alone.
        if (!source.equals(toTransform)) {
            pool.put(source);
        }
        return result;
    }

    @Override
    public void updateDigest(MessageDigest digest) {
        digest.update(ID);
        // The radius is appended as four big-endian bytes, so radius 8 and radius 12 give
        // different digests.
        digest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransformation && ((CornerTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return 31 * 0x2F1C0E7 + radius;
    }
}
