package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.gallavik.player.photo.subscaleview.SubsamplingScaleImageView;

/**
 * Turns double-tap, fling and single-tap gestures into actions on the image view by reading and
 * setting its fields directly.
 */
public final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final SubsamplingScaleImageView imageView;

    public final Context context;

    public ImageGestureListener(SubsamplingScaleImageView p, Context c) {
        this.imageView = p;
        this.context = c;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        SubsamplingScaleImageView p = this.imageView;
        // Acts only when zoomEnabled and readySent are set and z exists. Otherwise the tap is handed to
        // onDoubleTapEvent.
        if (p.zoomEnabled && p.readySent && p.z != null) {
            SubsamplingScaleImageView.setGestureDetector(p, this.context);
            if (p.quickScaleEnabled) {
                p.S = new PointF(e.getX(), e.getY());
                PointF pointf = p.z;
                p.A = new PointF(pointf.x, pointf.y);
                p.y = p.x;
                p.K = true;
                p.I = true;
                p.V = -1.0F;
                float x = p.S.x;
                float y = p.S.y;
                PointF pointF = null;
                if (p.z != null) {
                    pointF = new PointF();
                    // Subtracts z and divides by x. Example: tap x 300, z.x 100, x 2 gives 100.
                    pointF.set((x - p.z.x) / p.x, (y - p.z.y) / p.x);
                }
                p.b0 = pointF;
                p.c0 = new PointF(e.getX(), e.getY());
                PointF pointf1 = p.b0;
                p.a0 = new PointF(pointf1.x, pointf1.y);
                p.W = false;
                // In this branch the tap position is only stored and false is returned.
                return false;
            } else {
                PointF touch = new PointF(e.getX(), e.getY());
                float x = touch.x;
                float y = touch.y;
                PointF pointF = null;
                if (p.z != null) {
                    pointF = new PointF();
                    pointF.set((x - p.z.x) / p.x, (y - p.z.y) / p.x);
                }
                p.doubleTapZoom(pointF, new PointF(e.getX(), e.getY()));
            }

            return true;
        } else {
            return this.onDoubleTapEvent(e);
        }
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        SubsamplingScaleImageView p = this.imageView;
        if (p.panEnabled && p.readySent && p.z != null && e1 != null && e2 != null && (Math.abs(e1.getX() - e2.getX()) > 50.0F || Math.abs(e1.getY() - e2.getY()) > 50.0F) && (Math.abs(vx) > 500.0F || Math.abs(vy) > 500.0F) && !this.imageView.I) {
            PointF vTranslate = p.z;
            // Moves z by a quarter of the velocity. Example: vx 2000 shifts x by 500.
            PointF c = new PointF(vTranslate.x + (vx * 0.25F), vTranslate.y + (vy * 0.25F));
            // Example: a width of 1080 gives centre 540, so x = (540 - c.x) / p.x.
            PointF v = new PointF(((float) (p.getWidth() / 2) - c.x) / p.x, ((float) (p.getHeight() / 2) - c.y) / p.x);
            ScaleAnimationBuilder builder = new ScaleAnimationBuilder(p, v);
            // Easing value 1 must be listed in v0, otherwise this throws.
            if (!SubsamplingScaleImageView.v0.contains(1)) {
                throw new IllegalArgumentException("Unknown easing type: 1");
            }
            builder.easing = 1;
            builder.interruptible = false;
            builder.origin = 3;
            builder.start();
            return true;
        } else {
            return super.onFling(e1, e2, vx, vy);
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // A confirmed single tap always becomes a click and is always consumed.
        this.imageView.performClick();

        return true;
    }
}
