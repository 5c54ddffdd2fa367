package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Paints, the drawing lock and the ARGB_8888 conversion shared by the bitmap transformations.
 */
public final class BitmapTransformUtils {
    public static final int PAINT_FLAGS = Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG;
    public static final Paint defaultPaint = new Paint(PAINT_FLAGS);
    public static final Paint circleShapePaint = new Paint(PAINT_FLAGS | Paint.ANTI_ALIAS_FLAG);
    public static final Paint circleBitmapPaint;
    /** Canvas drawing into pooled bitmaps is serialised through this lock. */
    public static final Lock bitmapLock = new ReentrantLock();

    static {
        circleBitmapPaint = new Paint(PAINT_FLAGS | Paint.ANTI_ALIAS_FLAG);
        circleBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    private BitmapTransformUtils() {
    }

    /** ARGB_8888 for every source whose config cannot carry alpha safely. */
    public static Bitmap.Config getAlphaSafeConfig(Bitmap bitmap) {
        if (bitmap.getConfig() == Bitmap.Config.RGBA_F16) {
            return Bitmap.Config.RGBA_F16;
        }
        return Bitmap.Config.ARGB_8888;
    }

    /** The bitmap itself when its config matches, else an ARGB_8888 copy taken from the pool. */
    public static Bitmap getAlphaSafeBitmap(Bitmap bitmap, BitmapPool pool) {
        Bitmap.Config safe = getAlphaSafeConfig(bitmap);
        if (safe.equals(bitmap.getConfig())) {
            return bitmap;
        }
        Bitmap copy = pool.get(bitmap.getWidth(), bitmap.getHeight(), safe);
        new Canvas(copy).drawBitmap(bitmap, 0, 0, null);
        return copy;
    }

    /** A width x height bitmap from the pool with source drawn into it through m (keeping its alpha flag). */
    public static Bitmap drawScaled(BitmapPool pool, Bitmap source, int width, int height, Matrix m) {
        Bitmap result = pool.get(width, height, getAlphaSafeConfig(source));
        result.setHasAlpha(source.hasAlpha());
        bitmapLock.lock();
        try {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(source, m, defaultPaint);
            canvas.setBitmap(null);
        } finally {
            bitmapLock.unlock();
        }
        return result;
    }
}
