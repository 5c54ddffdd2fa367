/*
 * Each gesture builds a fresh GestureState in onDown and stores it on the view. onScroll fixes its
 * type once the finger has moved far enough, then turns every later move into a percent offset and
 * passes it to view.handleGesture. onSingleTapUp ends a still-undecided gesture as a tap through
 * view.endGesture.
 */
package com.gallavik.xdrop;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.gallavik.player.video.VideoPlayerGestureView;

/**
 * Gestures on the video: a tap toggles the panel; a vertical drag on the right half sets the
 * volume, on the left half the brightness; a horizontal drag seeks.
 */
public class GestureListener implements GestureDetector.OnGestureListener {

    private final VideoPlayerGestureView view;
    private float downX;
    private float downY;

    public GestureListener(VideoPlayerGestureView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The down point is kept because onScroll may receive a null start event and then measures
        // from here.
        downX = e.getX();
        downY = e.getY();
        GestureState state = new GestureState();
        if (view.hasPlayer() && view.gestureView != null) {
            view.fillGestureState(state);
        }
        // begin() runs even without a player, so the start* fields always hold some base, possibly
        // zero.
        state.begin();
        view.gestureState = state;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        GestureState state = view.gestureState;
        // Only an undecided gesture (type 1) can become a tap; once a drag has picked volume,
        // brightness or seek, lifting the finger is not a tap.
        if (state == null || state.type != 1) {
            return false;
        }
        state.type = 0;
        view.endGesture(state);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        GestureState state = view.gestureState;
        if (state == null || !view.hasPlayer() || e2 == null) {
            return false;
        }
        float startX = e1 != null ? e1.getX() : downX;
        float startY = e1 != null ? e1.getY() : downY;
        float dx = e2.getX() - startX;
        // Screen y grows downward, so the start y minus the current y makes an upward drag
        // positive.
        float dy = startY - e2.getY();
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        if (state.type == 1) {
            // A dead zone of under 10 pixels on both axes keeps the type undecided, so small
            // jitter neither seeks nor changes volume.
            if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                return false;
            }
            // An exact tie between the axes counts as a horizontal seek.
            if (Math.abs(dx) >= Math.abs(dy)) {
                state.type = 4;
            } else {
                state.type = startX > width / 2f ? 2 : 3;
            }
        }
        if (state.type == 4) {
            // For example, dx = 270 on a 1080-pixel-wide view gives offset 25, a quarter of the
            // width; the cast drops any fraction toward zero.
            state.offset = (int) (dx * 100 / width);
        } else {
            state.offset = (int) (dy * 100 / height);
        }
        view.handleGesture(state);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
