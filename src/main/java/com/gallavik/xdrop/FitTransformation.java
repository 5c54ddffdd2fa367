package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.security.MessageDigest;

/**
 * Scales the bitmap, keeping its aspect ratio, so that it fits inside the requested size. With
 * upscale (fit center) small images are enlarged too; without it (center inside) images that
 * already fit are returned as they are.
 */
public final class FitTransformation extends BitmapTransform {
    public final boolean upscale;

    public FitTransformation(boolean upscale) {
        this.upscale = upscale;
    }

    @Override
    public Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        float scale = Math.min((float) outWidth / width, (float) outHeight / height);
        if (!upscale) {
            scale = Math.min(scale, 1f);
        }
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        if (targetWidth == width && targetHeight == height) {
            return toTransform;
        }
        Bitmap result = pool.get(targetWidth, targetHeight, BitmapTransformUtils.getAlphaSafeConfig(toTransform));
        result.setHasAlpha(toTransform.hasAlpha());
        Matrix m = new Matrix();
        m.setScale((float) targetWidth / width, (float) targetHeight / height);
        BitmapTransformUtils.bitmapLock.lock();
        try {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(toTransform, m, BitmapTransformUtils.defaultPaint);
            canvas.setBitmap(null);
        } finally {
            BitmapTransformUtils.bitmapLock.unlock();
        }
        return result;
    }

    @Override
    public void updateDigest(MessageDigest digest) {
        digest.update(("com.gallavik.xdrop.FitTransformation" + upscale).getBytes(CacheKey2.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FitTransformation && ((FitTransformation) o).upscale == upscale;
    }

    @Override
    public int hashCode() {
        return upscale ? 0x3F17C41 : 0x3F17C42;
    }
}
