package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Lets a drawable transition run for a bitmap request: the bitmap is wrapped in a BitmapDrawable
 * before the inner factory's transition sees it. type 3 is this bitmap adapter; other types pass
 * the resource on unchanged.
 */
public final class TransitionFactoryWrapper implements ReaderFactory {
    public final int type;
    public final ReaderFactory inner;

    public TransitionFactoryWrapper(int type, ReaderFactory inner) {
        this.type = type;
        this.inner = inner;
    }

    @Override
    public Reader select(int key, boolean exec) {
        final Reader reader = inner.select(key, exec);
        if (type != 3) {
            return reader;
        }
        return new Reader() {
            @Override
            public boolean transition(Object resource, TransitionViewAdapter target) {
                Object drawable = resource;
                if (resource instanceof Bitmap) {
                    View view = target instanceof ImageViewTarget ? ((ImageViewTarget) target).view : null;
                    drawable = view != null
                            ? new BitmapDrawable(view.getResources(), (Bitmap) resource)
                            : new BitmapDrawable((Bitmap) resource);
                }
                if (!(drawable instanceof Drawable)) {
                    return false;
                }
                return reader.transition(drawable, target);
            }
        };
    }
}
