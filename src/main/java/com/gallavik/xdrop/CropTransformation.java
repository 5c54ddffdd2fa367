/*
 * Center-crops a bitmap by scaling it uniformly until it covers outWidth by outHeight, centring
 * it, and drawing it through BitmapTransformUtils.drawScaled. The fixed ID bytes and constant hash
 * give every instance the same cache key.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.security.MessageDigest;

/**
 * Center crop: scales the bitmap to cover the requested size and cuts off what sticks out.
 */
public final class CropTransformation extends BitmapTransform {
    private static final byte[] ID = "com.gallavik.xdrop.CropTransformation".getBytes(CacheKey2.CHARSET);

    @Override
    public Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }
        float scale;
        float dx = 0;
        float dy = 0;
        // Compares aspect ratios by cross-multiplying. For a 200x100 source into 100x100, 20000 >
        // 10000, so height sets the scale at 1.0 and dx = (100 - 200) * 0.5 = -50, cutting 50px
        // from each side.
        if (toTransform.getWidth() * outHeight > outWidth * toTransform.getHeight()) {
            scale = (float) outHeight / (float) toTransform.getHeight();
            dx = (outWidth - toTransform.getWidth() * scale) * 0.5f;
        } else {
            scale = (float) outWidth / (float) toTransform.getWidth();
            dy = (outHeight - toTransform.getHeight() * scale) * 0.5f;
        }
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        // Rounds the offsets to whole pixels before translating.
        m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        return BitmapTransformUtils.drawScaled(pool, toTransform, outWidth, outHeight, m);
    }

    @Override
    public void updateDigest(MessageDigest digest) {
        digest.update(ID);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CropTransformation;
    }

    @Override
    public int hashCode() {
        return 0x4C0C5A1;
    }
}
