package com.gallavik.xdrop;

import android.widget.ImageView;

/** Sets images on views without letting a missing or bad resource break the screen. */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** Shows resId in the view; 0 clears it. A null view or an unloadable resource is skipped. */
    public static void setImageResource(ImageView view, int resId) {
        if (view == null) {
            return;
        }
        try {
            view.setImageResource(resId);
        } catch (Throwable ignored) {
            // Out of memory or a resource that cannot be drawn: the view keeps its old image.
        }
    }

    public static void setImageResourceSafe(ImageView view, int resId) {
        setImageResource(view, resId);
    }
}
