/*
 * Crops a bitmap to a centered square and draws it as an anti-aliased circle into a pooled
 * ARGB_8888 bitmap, with an optional ring drawn by borderPaint.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.security.MessageDigest;

public final class CircleTransform extends BitmapTransform {
    public Paint borderPaint;
    public float borderWidth;
    public int borderColor;
    public int mode;

    @Override
    public final void updateDigest(MessageDigest digest) {
        // The digest covers only the class name, so border width, color and mode do not change it.
        digest.update("CircleTransform".getBytes(CacheKey2.CHARSET));
    }

    @Override
    public final Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap;
        if (toTransform == null) {
            bitmap = null;
        } else {
            float width = Math.min(toTransform.getWidth(), toTransform.getHeight());
            float border = this.borderWidth;
            // Example: a 100x80 source with borderWidth 4 gives diameter 78, so the crop starts at
            // left 11 and top 1.
            float diameter = width - (border / 2);
            int size = (int) diameter;
            int left = (toTransform.getWidth() - size) / 2;
            int top = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, left, top, size, size);
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            // The output comes from the pool at size by size, and the clamped shader paints the
            // square's pixels inside the circle.
            Bitmap output = pool.get(size, size, config);
            Canvas c = new Canvas(output);
            Paint p = new Paint();
            Shader.TileMode tm = Shader.TileMode.CLAMP;
            BitmapShader bitmapShader = new BitmapShader(squared, tm, tm);
            p.setShader(bitmapShader);
            p.setAntiAlias(true);
            float radius = (float) size / 2.0F;
            c.drawCircle(radius, radius, radius, p);
            Paint borderPaint = this.borderPaint;
            if (borderPaint != null) {
                // The ring's radius is reduced by half the border width, e.g. radius 39 with
                // border 4 gives 37.
                c.drawCircle(radius, radius, radius - (border / 2), borderPaint);
            }
            bitmap = output;
        }

        return bitmap;
    }

    @Override
    public final boolean equals(Object object) {
        boolean result;
        boolean sameType = object instanceof CircleTransform;
        if (!sameType) {
            result = false;
        } else {
            CircleTransform transform = (CircleTransform) object;
            float width = transform.borderWidth;
            // Equality uses border width and mode only; color and paint are not compared.
            if (this.borderWidth == width && this.mode == transform.mode) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public final int hashCode() {
        // A constant hash keeps equal instances hashing alike whatever their fields.
        return 1075179612;
    }

}
