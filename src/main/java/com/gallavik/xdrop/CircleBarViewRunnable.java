package com.gallavik.xdrop;

import com.gallavik.xdrop.widget.CircleBarView;

/**
 * Posted by a CircleBarView once inflated: measures it again, so the ring diameter and the text
 * size that follows it are known, and redraws it.
 */
public final class CircleBarViewRunnable implements Runnable {
    public final CircleBarView view;

    public CircleBarViewRunnable(CircleBarView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestLayout();
        view.invalidate();
    }
}
