/*
 * Turns raw touch events on a zoomable image into panning and flinging of the ZoomState found in
 * the listener's target. DOWN starts velocity tracking and records the start point. MOVE
 * translates the matrix once the finger passes the touch slop, unless a pinch is in progress, and
 * decides whether the parent may intercept the touch. UP starts a FlingRunner when the release
 * speed reaches the minimum fling velocity. POINTER_UP moves tracking to a remaining finger. After
 * every event, the index of the active pointer is looked up again from its id.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

public final class TouchGestureHandler {
    public final ConfirmListener callback;
    /**
     * Both values come from ViewConfiguration, already scaled for the screen density in pixels.
     */
    public final float minFlingVelocity;
    public final float touchSlop;
    public final ScaleGestureDetector scaleDetector;
    public boolean dragging;
    public VelocityTracker velocityTracker;
    /**
     * -1 means no pointer is tracked. activePointerIndex is that pointer's index within the latest
     * event, refreshed at the end of onTouchEvent.
     */
    public int activePointerId = -1;
    public int activePointerIndex = 0;
    public float lastX;
    public float lastY;

    public TouchGestureHandler(Context context, ConfirmListener konfirmListener) {
        super();
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        touchSlop = viewConfiguration.getScaledTouchSlop();
        callback = konfirmListener;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
    }

    public final void onTouchEvent(MotionEvent event) {
        // Masking with 255 (ACTION_MASK) strips the pointer-index bits, so ACTION_POINTER_UP for
        // any finger reaches its case.
        int action = event.getAction() & 255;
        boolean skipPointer = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                // On DOWN, activePointerIndex still holds the value from the previous event. If
                // that index is not valid here, getX/getY without an index read the first pointer
                // instead.
                try {
                    lastX = event.getX(activePointerIndex);
                } catch (Exception e) {
                    lastX = event.getX();
                }
                try {
                    lastY = event.getY(activePointerIndex);
                } catch (Exception e) {
                    lastY = event.getY();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x;
                try {
                    x = event.getX(activePointerIndex);
                } catch (Exception e) {
                    x = event.getX();
                }
                float y;
                try {
                    y = event.getY(activePointerIndex);
                } catch (Exception e) {
                    y = event.getY();
                }
                float dx = x - lastX;
                float dy = y - lastY;
                // Dragging latches until the next DOWN. Because lastX/lastY move only while
                // dragging, the slop is measured from the DOWN point: with a slop of 8, dx 6 and
                // dy 6 give about 8.49 and start a drag.
                if (!dragging) {
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    // The listener's target must be a ZoomState, or this cast fails on the first
                    // drag.
                    ZoomState zoomState = (ZoomState) callback.target;
                    // During a pinch the scale detector owns the gesture, so no pan is applied.
                    // lastX/lastY still advance below, so the pan does not jump when the pinch
                    // ends.
                    if (!zoomState.touchHandler.scaleDetector.isInProgress()) {
                        zoomState.matrix.postTranslate(dx, dy);
                        zoomState.applyMatrix();
                        ViewParent containerView = zoomState.imageView.getParent();
                        // The parent is blocked from intercepting when interception is off, a
                        // pinch is active, or the state is locked. Otherwise edge 2 always
                        // releases the touch to the parent, edge 0 releases it on a rightward move
                        // of at least 1px, and edge 1 on a leftward move of at least 1px.
                        if (!zoomState.canIntercept || zoomState.touchHandler.scaleDetector.isInProgress() || zoomState.locked) {
                            if (containerView != null) {
                                containerView.requestDisallowInterceptTouchEvent(true);
                            }
                        } else {
                            int edge = zoomState.edge;
                            if ((edge == 2 || (edge == 0 && dx >= 1.0F) || (edge == 1 && dx <= -1.0F)) && containerView != null) {
                                containerView.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }

                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                if (dragging && velocityTracker != null) {
                    try {
                        lastX = event.getX(activePointerIndex);
                    } catch (Exception e) {
                        lastX = event.getX();
                    }
                    try {
                        lastY = event.getY(activePointerIndex);
                    } catch (Exception e) {
                        lastY = event.getY();
                    }
                    velocityTracker.addMovement(event);
                    // computeCurrentVelocity(1000) gives pixels per second. A fling needs the
                    // faster axis to reach minFlingVelocity: x -1200 and y 300 against a minimum
                    // of 150 flings.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = velocityTracker.getXVelocity();
                    float yVelocity = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(xVelocity), Math.abs(yVelocity)) >= minFlingVelocity) {
                        ZoomState zoomState = (ZoomState) callback.target;
                        FlingRunner flingRunner = new FlingRunner(zoomState, zoomState.imageView.getContext());
                        zoomState.flingRunner = flingRunner;
                        ImageView imageView = zoomState.imageView;
                        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
                        // The scroller works in scroll-offset space, where the current offset is
                        // -rect.left (a rect at left -200 starts at x 200). Finger velocity is
                        // therefore negated.
                        int velocityX = (int) -xVelocity;
                        int velocityY = (int) -yVelocity;
                        zoomState.prepareFling();
                        Matrix displayMatrix = zoomState.getDisplayMatrix();
                        Drawable drawable = imageView.getDrawable();
                        RectF rectF = null;
                        if (drawable != null) {
                            RectF drawableRect = zoomState.drawableRect;
                            drawableRect.set(0.0F, 0.0F, (float) drawable.getIntrinsicWidth(), (float) drawable.getIntrinsicHeight());
                            displayMatrix.mapRect(drawableRect);
                            rectF = drawableRect;
                        }

                        if (rectF != null) {
                            int round = Math.round(-rectF.left);
                            int minX;
                            int maxX;
                            // A mapped image wider than the view can scroll over
                            // 0..width-viewWidth, so width 1500 in a 1000px view gives 0..500. A
                            // narrower image pins minX and maxX to the current offset, so that
                            // axis cannot move.
                            if ((float) viewWidth < rectF.width()) {
                                maxX = Math.round(rectF.width() - (float) viewWidth);
                                minX = 0;
                            } else {
                                maxX = round;
                                minX = round;
                            }
                            int round2 = Math.round(-rectF.top);
                            int minY;
                            int maxY;
                            if ((float) viewHeight < rectF.height()) {
                                maxY = Math.round(rectF.height() - (float) viewHeight);
                                minY = 0;
                            } else {
                                maxY = round2;
                                minY = round2;
                            }

                            flingRunner.lastX = round;
                            flingRunner.lastY = round2;
                            // The scroller is started unless both offsets already equal their
                            // maxima. The runner is posted in every fling case, even when there is
                            // no drawable to measure.
                            if (round != maxX || round2 != maxY) {
                                flingRunner.scroller.fling(round, round2, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
                            }
                        }

                        imageView.post(zoomState.flingRunner);
                    }
                }

                // The tracker is recycled after every UP, whether or not a fling started, so the
                // next DOWN obtains a fresh one.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Masking with 0xff00 and shifting by 8 (ACTION_POINTER_INDEX_MASK) gives the
                // index of the finger that lifted.
                int pointerIndex = (event.getAction() & '\uff00') >> 8;
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    // If the lifted finger was the active one, the next finger takes over: index 1
                    // when index 0 lifted, otherwise index 0. With fingers 0, 1 and 2 and active
                    // finger 2 lifting, finger 0 takes over.
                    if (pointerIndex == 0) {
                        skipPointer = true;
                    }

                    // Hand the gesture over to the remaining pointer
                    int newPointerIndex = skipPointer ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
        }

        // After UP or CANCEL the id is -1, so the lookup uses pointer id 0. findPointerIndex
        // returns -1 when that id is absent, and the coordinate reads above then fall back to
        // getX()/getY().
        activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
    }
}
