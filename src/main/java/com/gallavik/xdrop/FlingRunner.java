package com.gallavik.xdrop;

import android.content.Context;
import android.widget.OverScroller;

/**
 * Carries a fling on: each frame moves the image by the scroller's step and posts itself again
 * until the scroller stops. lastX/lastY are the scroller position already applied.
 */
public final class FlingRunner implements Runnable {
    public final ZoomState zoomState;
    public final OverScroller scroller;
    public int lastX;
    public int lastY;

    public FlingRunner(ZoomState zoomState, Context context) {
        this.zoomState = zoomState;
        this.scroller = new OverScroller(context);
    }

    public final void cancel() {
        scroller.forceFinished(true);
    }

    @Override
    public final void run() {
        if (scroller.isFinished() || !scroller.computeScrollOffset()) {
            return;
        }
        int newX = scroller.getCurrX();
        int newY = scroller.getCurrY();
        // The scroller position is the negated image offset, so the image moves the other way.
        zoomState.matrix.postTranslate(lastX - newX, lastY - newY);
        zoomState.applyMatrix();
        lastX = newX;
        lastY = newY;
        zoomState.imageView.postOnAnimation(this);
    }
}
