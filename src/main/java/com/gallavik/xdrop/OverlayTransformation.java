/*
 * Produces a copy of an image with a drawable resource painted over it, as a cacheable bitmap
 * transformation. transformBitmap takes a pooled bitmap the size of the input, then draws the
 * input and the drawable while holding the shared bitmap lock. updateDigest, equals and hashCode
 * all depend on the resource id alone, so two instances with the same id produce the same cache
 * key.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Draws a drawable (e.g. the "more" badge of a collection) stretched over the whole bitmap.
 */
public final class OverlayTransformation extends BitmapTransform {
    private static final byte[] ID = "com.gallavik.xdrop.OverlayTransformation".getBytes(CacheKey2.CHARSET);

    public final Context context;
    public final int overlayRes;

    public OverlayTransformation(Context context, int overlayRes) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.overlayRes = overlayRes;
    }

    @Override
    public Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A drawable that cannot be found leaves the input unchanged. outWidth and outHeight are
        // not used, so the result always matches the input's size.
        Drawable overlay = context.getResources().getDrawable(overlayRes, null);
        if (overlay == null) {
            return toTransform;
        }
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), BitmapTransformUtils.getAlphaSafeConfig(toTransform));
        BitmapTransformUtils.bitmapLock.lock();
        try {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(toTransform, 0, 0, BitmapTransformUtils.defaultPaint);
            overlay.setBounds(0, 0, result.getWidth(), result.getHeight());
            overlay.draw(canvas);
            canvas.setBitmap(null);
        } finally {
            BitmapTransformUtils.bitmapLock.unlock();
        }
        return result;
    }

    @Override
    public void updateDigest(MessageDigest digest) {
        digest.update(ID);
        // ByteBuffer writes overlayRes big-endian, so an id of 258 adds the bytes 00 00 01 02
        // after ID.
        digest.update(ByteBuffer.allocate(4).putInt(overlayRes).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OverlayTransformation && ((OverlayTransformation) o).overlayRes == overlayRes;
    }

    @Override
    public int hashCode() {
        return 31 * 0x1E0A77 + overlayRes;
    }
}
