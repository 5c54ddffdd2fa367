/*
 * Keeps a ZoomState in step with the ImageView it wraps: every image setter calls its update()
 * after the new picture is in place, and click and long-click listeners are stored on the
 * ZoomState instead of the view.
 */
package com.gallavik.player.photo.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gallavik.xdrop.ZoomState;

/** An ImageView that zooms (pinch, double tap) and pans its drawable through a ZoomState. */
public class PhotoView extends ImageView {
    public ZoomState attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new ZoomState(this);
    }

    public ZoomState getAttacher() {
        return attacher;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept only on the ZoomState and is not passed to the View itself.
        attacher.clickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        attacher.longClickListener = l;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The attacher is still null while the ImageView constructor sets an image from
        // attributes, since the field is only assigned after super returns.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    public float getScale() {
        return attacher.getScale();
    }

    public void setZoomable(boolean zoomable) {
        attacher.zoomable = zoomable;
    }
}
