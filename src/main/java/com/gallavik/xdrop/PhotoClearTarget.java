package com.gallavik.xdrop;

import com.gallavik.player.photo.photoview.PhotoView;

/** The image target of a photo page's full PhotoView, so its pending load can be cleared. */
public final class PhotoClearTarget extends ImageViewTarget {
    public PhotoClearTarget(PhotoView view) {
        super(view);
    }
}
