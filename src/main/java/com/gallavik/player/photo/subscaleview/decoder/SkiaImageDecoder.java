package com.gallavik.player.photo.subscaleview.decoder;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a whole image with the platform decoder, sampled down by powers of two so that it is
 * not much larger than the screen. Made by reflection (a public no-argument constructor).
 */
public class SkiaImageDecoder {

    public SkiaImageDecoder() {
    }

    /** Decodes the image at uri (content://, file:// or a bare path); throws when it cannot. */
    public Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(context, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int target = Math.max(dm.widthPixels, dm.heightPixels);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, target);
        in = open(context, uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new RuntimeException("Skia image region decoder returned null bitmap - image format may not be supported");
        }
        return bitmap;
    }

    /** The largest power of two that keeps the longer side at or above target (1 for small images). */
    public static int sampleSize(int width, int height, int target) {
        int longer = Math.max(width, height);
        int sample = 1;
        if (target <= 0) {
            return sample;
        }
        while (longer / (sample * 2) >= target) {
            sample *= 2;
        }
        return sample;
    }

    public static InputStream open(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        ContentResolver resolver = context.getContentResolver();
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }
}
