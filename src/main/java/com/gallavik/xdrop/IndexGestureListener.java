package com.gallavik.xdrop;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.gallavik.xdrop.widget.IndexListView;

/**
 * Gesture listener of a sectioned list, by kind: 0 an {@link IndexListView}, whose index bar
 * appears when the list is flung and fades out again after its delay.
 */
public final class IndexGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final int kind;
    public final Object owner;

    public IndexGestureListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (kind == 0) {
            FastScroller indexBar = ((IndexListView) owner).indexBar;
            // A bar being dragged (state 2) keeps its state; otherwise it is shown at full alpha
            // (state 3), which fades it out after three seconds.
            if (indexBar != null && indexBar.state != 2) {
                indexBar.setState(3);
            }
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
