/*
 * Keeps an ImageView's drawable fitted and lets the user zoom and pan it. update() fits the
 * drawable through baseMatrix and resets the user matrix; every change then goes through
 * applyMatrix(). applyMatrix() clamps the combined image to the view with checkBounds() before it
 * sets the image matrix. Touch events first reach the pinch detector and the pan handler. The tap
 * detector sees an event only while no pinch is running. A layout change with new bounds refits
 * the image and drops any zoom.
 */
package com.gallavik.xdrop;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * The zoom state of a zoomable ImageView: a base matrix that fits the drawable in the view
 * (centred) and a user matrix of pans and zooms on top. Touches go to a TouchGestureHandler
 * (pans, flings, pinches) and a GestureDetector (double tap zooms in, then back out; single tap
 * clicks). edge tells which image edge is on screen (0 left, 1 right, 2 both, -1 none), so a pager
 * parent may take a sideways drag at the edge.
 */
public final class ZoomState implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * These limits bound the user matrix's scale only; baseMatrix's fit scale is not counted in
     * them.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 2.5f;
    public static final float MAX_SCALE = 4.0f;

    public final ImageView imageView;
    public final TouchGestureHandler touchHandler;
    public final GestureDetector gestureDetector;
    public final Matrix baseMatrix = new Matrix();
    public final Matrix matrix = new Matrix();
    /**
     * This one Matrix is reused and overwritten by every getDisplayMatrix() call.
     */
    public final Matrix drawMatrix = new Matrix();
    public final RectF drawableRect = new RectF();
    /**
     * A scratch array for Matrix.getValues, so that reading the scale allocates nothing.
     */
    private final float[] values = new float[9];
    public FlingRunner flingRunner;
    /** Whether the parent may take a drag that reaches an edge; locked keeps it out always. */
    public boolean canIntercept = true;
    public boolean locked;
    public int edge = 2;
    public boolean zoomable = true;
    public View.OnClickListener clickListener;
    public View.OnLongClickListener longClickListener;

    public ZoomState(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        touchHandler = new TouchGestureHandler(imageView.getContext(), new ConfirmListener(21, this));
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Below 2.25 (90% of MID_SCALE) a double tap zooms to 2.5, otherwise it goes back
                // to 1. For example, 1.0 goes to 2.5, and 2.4 or 3.0 goes to 1.
                float target = scale < MID_SCALE * 0.9f ? MID_SCALE : MIN_SCALE;
                setScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(ZoomState.this.imageView);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(ZoomState.this.imageView);
                }
            }
        });
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /** The current user zoom (1 = fitted). */
    public final float getScale() {
        matrix.getValues(values);
        // The length of the first column, taken from the x scale and the y skew. With pure scaling
        // this is just MSCALE_X.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Zooms to scale around view point (fx, fy). */
    public final void setScale(float scale, float fx, float fy) {
        float clamped = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        // setScale replaces the whole user matrix, so an earlier pan is discarded before
        // checkBounds re-centres.
        matrix.setScale(clamped, clamped, fx, fy);
        applyMatrix();
    }

    /** One pinch step: zooms by factor around the focus, within MIN_SCALE..MAX_SCALE. */
    public final void onScale(float factor, float fx, float fy) {
        if (!zoomable) {
            return;
        }
        float scale = getScale();
        // Nothing happens when the scale is already at a limit and the factor pushes past it. For
        // example, at 4.0 a factor of 1.1 is ignored, but 0.9 still shrinks.
        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
            float next = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
            // The step is chosen so the result lands exactly on the clamp. For example, at 3.8
            // with factor 1.1 the target 4.18 clamps to 4.0, giving step 4/3.8 ≈ 1.053.
            float step = next / scale;
            matrix.postScale(step, step, fx, fy);
            applyMatrix();
        }
    }

    /** Stops a running fling before a new one starts. */
    public final void prepareFling() {
        if (flingRunner != null) {
            flingRunner.cancel();
        }
    }

    public final Matrix getDisplayMatrix() {
        drawMatrix.set(baseMatrix);
        // Base comes first and user second, so pans and pinches act in view coordinates on top of
        // the fit.
        drawMatrix.postConcat(matrix);
        return drawMatrix;
    }

    /** Keeps the image within bounds, records the edge and shows the matrix. */
    public final void applyMatrix() {
        checkBounds();
        imageView.setImageMatrix(getDisplayMatrix());
    }

    private RectF displayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        drawableRect.set(0f, 0f, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's own bounds into view coordinates in place; the rect is reused
        // between calls.
        getDisplayMatrix().mapRect(drawableRect);
        return drawableRect;
    }

    private void checkBounds() {
        RectF rect = displayRect();
        if (rect == null) {
            return;
        }
        float height = rect.height();
        float width = rect.width();
        // Padding is taken off, so bounds are kept within the content area.
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float dx = 0f;
        float dy = 0f;
        // An image no taller than the view is centred. Otherwise a gap at the top or bottom is
        // closed. For example, with view 1000, image 600 and top 0, dy = 200.
        if (height <= viewHeight) {
            dy = (viewHeight - height) / 2f - rect.top;
        } else if (rect.top > 0f) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The same rule applies horizontally, and it also records which edge is visible: a left at
        // or past 0 means the left edge shows.
        if (width <= viewWidth) {
            dx = (viewWidth - width) / 2f - rect.left;
            edge = 2;
        } else if (rect.left >= 0f) {
            dx = -rect.left;
            edge = 0;
        } else if (rect.right <= viewWidth) {
            dx = viewWidth - rect.right;
            edge = 1;
        } else {
            edge = -1;
        }
        // The correction goes onto the user matrix, so baseMatrix stays a pure fit.
        matrix.postTranslate(dx, dy);
    }

    /** Fits the drawable into the view, centred, and clears the user zoom. */
    public final void update() {
        Drawable d = imageView.getDrawable();
        baseMatrix.reset();
        matrix.reset();
        // Drawables with no positive intrinsic size, such as a plain colour, keep an identity base
        // matrix.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            RectF src = new RectF(0f, 0f, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0f, 0f, viewWidth, viewHeight);
            // CENTER keeps the aspect ratio and fits the drawable inside. For example, 2000×1000
            // in a 1000×1000 view scales by 0.5 and is offset 250 down.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (!zoomable || imageView.getDrawable() == null) {
            // Returning false leaves the event to the view's normal handling.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                // On each down the parent is asked not to intercept, and any running fling stops,
                // so the new gesture starts from rest.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            prepareFling();
        }
        boolean wasScaling = touchHandler.scaleDetector.isInProgress();
        touchHandler.scaleDetector.onTouchEvent(event);
        touchHandler.onTouchEvent(event);
        // Checking before and after keeps taps and double taps from firing on the events that
        // start or end a pinch.
        if (!wasScaling && !touchHandler.scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // When the finger lifts, a scale below 1 is snapped back to 1 around the view's centre.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            setScale(MIN_SCALE, v.getWidth() / 2f, v.getHeight() / 2f);
        }
        return true;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layouts with the same bounds keep the current zoom; only a move or resize refits the
        // image.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update();
        }
    }
}
