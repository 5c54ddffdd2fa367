package com.gallavik.xdrop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Resource that either holds a pooled {@link Bitmap} (type 0) or wraps a Bitmap resource and
 * exposes it as a {@link BitmapDrawable} (type 1).
 */
public final class BitmapResource implements Resource, Initializable {

    /**
     * type fixes what value and source hold, and every cast below relies on the pairing each
     * constructor sets.
     */
    public final int type;
    // Bitmap for type 0, Resources for type 1.
    public final Object value;
    // BitmapPool for type 0, wrapped Resource for type 1.
    public final Object source;

    /**
     * Returns a new {@link BitmapResource} wrapping the given {@link Bitmap}, or null if the
     * Bitmap is null.
     */
    public static BitmapResource wrap(
            Bitmap bitmap, BitmapPool bitmapPool) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapResource(bitmap, bitmapPool);
    }

    public BitmapResource(Bitmap bitmap, BitmapPool bitmapPool) {
        type = 0;
        PrefUtils.checkNotNull(bitmap, "Bitmap must not be null");
        this.value = bitmap;
        PrefUtils.checkNotNull(bitmapPool, "BitmapPool must not be null");
        this.source = bitmapPool;
    }

    public BitmapResource(Resources resources, Resource bitmapResource) {
        type = 1;
        PrefUtils.checkNotNull(resources, "Argument must not be null");
        this.value = resources;
        PrefUtils.checkNotNull(bitmapResource, "Argument must not be null");
        this.source = bitmapResource;
    }

    @Override
    public Class getType() {
        switch (type) {
        case 0:
            // Wrapping Bitmap.

            return Bitmap.class;
        default:
            // Wrapping BitmapDrawable.

            return BitmapDrawable.class;
        }
    }

    @Override
    public Object get() {
        switch (type) {
        case 0:
            // Wrapping Bitmap.

            return (Bitmap) value;
        default:
            // Wrapping BitmapDrawable.

            return new BitmapDrawable((Resources) value, (Bitmap) ((Resource) source).get());
        }
    }

    @Override
    public int getCount() {
        switch (type) {
        case 0:
            // Wrapping Bitmap.

            return ResourceUtils.getBitmapByteSize((Bitmap) value);
        default:
            // Wrapping BitmapDrawable.

            return ((Resource) source).getCount();
        }
    }

    @Override
    public void initialize() {
        switch (type) {
        case 0:
            // Wrapping Bitmap.

            ((Bitmap) value).prepareToDraw();
            return;
        default:
            // Wrapping BitmapDrawable.

            Resource resource = (Resource) this.source;
            // Initialization is passed on only if the wrapped resource supports it.
            if (resource instanceof Initializable) {
                ((Initializable) resource).initialize();
            }
        }
    }

    @Override
    public void release() {
        switch (type) {
        case 0:
            // Wrapping Bitmap.

            ((BitmapPool) this.source).put((Bitmap) this.value);
            return;
        default:
            // Wrapping BitmapDrawable.

            ((Resource) this.source).release();
        }
    }
}
