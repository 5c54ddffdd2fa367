package com.gallavik.xdrop;

import android.graphics.Bitmap;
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
        Matrix m = new Matrix();
        m.setScale((float) targetWidth / width, (float) targetHeight / height);
        return BitmapTransformUtils.drawScaled(pool, toTransform, targetWidth, targetHeight, m);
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
