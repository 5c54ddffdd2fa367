package com.gallavik.xdrop;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView target for URL thumbnails; as the request's listener it keeps the placeholder when
 * the URL fails and no error drawable is set.
 */
public final class UrlImageTarget extends ImageViewTarget {
    public UrlImageTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (errorDrawable != null) {
            super.onLoadFailed(errorDrawable);
        }
    }
}
