package com.gallavik.xdrop;

import android.view.ScaleGestureDetector;

/** Hands pinch steps of a TouchGestureHandler to the ZoomState its callback holds. */
public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    public final TouchGestureHandler handler;

    public ScaleListener(TouchGestureHandler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // A degenerate step (zero span) is skipped rather than collapsing the image.
        if (Float.isNaN(factor) || Float.isInfinite(factor) || factor <= 0f) {
            return false;
        }
        ((ZoomState) handler.callback.target).onScale(factor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
    }
}
