/*
 * Turns gestures on a SubsamplingScaleImageView into zoom, fling and click actions by writing
 * straight into the view's public fields. A double tap starts a quick-scale drag when
 * quickScaleEnabled is set; otherwise it zooms around the tapped source point. A long, fast fling
 * starts a non-interruptible ScaleAnimationBuilder toward a new centre. A confirmed single tap
 * calls performClick. Gestures the view is not ready for go to onDoubleTapEvent or to the
 * superclass.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.gallavik.player.photo.subscaleview.SubsamplingScaleImageView;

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
        // Acts only when zoomEnabled and readySent are set and vTranslate exists. Otherwise the tap
        // is handed to onDoubleTapEvent.
        if (p.zoomEnabled && p.readySent && p.vTranslate != null) {
            SubsamplingScaleImageView.setGestureDetector(p, this.context);
            if (p.quickScaleEnabled) {
                // Records the state the quick-scale drag starts from: the touch point, the
                // translation and the scale. quickScaleLastDistance is reset to -1.
                p.vCenterStart = new PointF(e.getX(), e.getY());
                p.vTranslateStart = new PointF(p.vTranslate.x, p.vTranslate.y);
                p.scaleStart = p.scale;
                p.isQuickScaling = true;
                p.isZooming = true;
                p.quickScaleLastDistance = -1.0F;
                float x = p.vCenterStart.x;
                float y = p.vCenterStart.y;
                PointF pointF = null;
                // quickScaleSCenter is dereferenced two lines below, so this point must be
                // non-null by then.
                if (p.vTranslate != null) {
                    pointF = new PointF();
                    // Subtracts vTranslate and divides by scale. Example: tap x 300, vTranslate.x 100,
                    // scale 2 gives 100.
                    pointF.set((x - p.vTranslate.x) / p.scale, (y - p.vTranslate.y) / p.scale);
                }
                p.quickScaleSCenter = pointF;
                p.quickScaleVStart = new PointF(e.getX(), e.getY());
                p.quickScaleVLastPoint = new PointF(p.quickScaleSCenter.x, p.quickScaleSCenter.y);
                p.quickScaleMoved = false;
                // This branch returns false, unlike the zoom branch, which returns true.
                return false;
            } else {
                PointF touch = new PointF(e.getX(), e.getY());
                float x = touch.x;
                float y = touch.y;
                PointF pointF = null;
                if (p.vTranslate != null) {
                    pointF = new PointF();
                    pointF.set((x - p.vTranslate.x) / p.scale, (y - p.vTranslate.y) / p.scale);
                }
                // Passes both the source-space point and the raw view point of the tap.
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
        // Flings only when panning is on, the view is ready and not zooming, the drag spans more
        // than 50 px on some axis, and the speed exceeds 500 px/s on some axis. Example: a 40 px
        // drag at 2000 px/s goes to super.
        if (p.panEnabled && p.readySent && p.vTranslate != null && e1 != null && e2 != null && (Math.abs(e1.getX() - e2.getX()) > 50.0F || Math.abs(e1.getY() - e2.getY()) > 50.0F) && (Math.abs(vx) > 500.0F || Math.abs(vy) > 500.0F) && !this.imageView.isZooming) {
            PointF vTranslate = p.vTranslate;
            // Moves vTranslate by a quarter of the velocity. Example: vx 2000 shifts x by 500.
            PointF c = new PointF(vTranslate.x + (vx * 0.25F), vTranslate.y + (vy * 0.25F));
            // Example: a width of 1080 gives centre 540, so x = (540 - c.x) / p.scale.
            PointF v = new PointF(((float) (p.getWidth() / 2) - c.x) / p.scale, ((float) (p.getHeight() / 2) - c.y) / p.scale);
            ScaleAnimationBuilder builder = new ScaleAnimationBuilder(p, v);
            // Easing value 1 must be listed in VALID_EASING_STYLES, otherwise this throws.
            if (!SubsamplingScaleImageView.VALID_EASING_STYLES.contains(1)) {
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
        // Always consumes the tap; performClick delivers it to any click listener set on the view.
        this.imageView.performClick();

        return true;
    }
}
