/*
 * Holds the state for tracking a swipe gesture: the context, a callback handler, two InitCallback
 * histories of size 3, a VelocityTracker, and the pointer ids being followed.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.view.VelocityTracker;

public final class SwipeTracker {

    public final Context context;
    public final ActionHandler callback;
    public final InitCallback historyX;
    public final InitCallback historyY;
    public VelocityTracker velocityTracker;
    public float velocity;
    /**
     * -1 means no pointer is being tracked.
     */
    public int primaryPointerId = -1;
    public int secondaryPointerId = -1;
    public int lastPointerId = -1;
    /**
     * The minimum starts at Integer.MAX_VALUE and the maximum at 0, so the first real position
     * replaces the minimum.
     */
    public final int[] minMaxPosition = new int[] {Integer.MAX_VALUE, 0};

    public SwipeTracker(Context context, ActionHandler callback) {
        this.historyX = new InitCallback(3);
        this.historyY = new InitCallback(3);
        this.context = context;
        this.callback = callback;
    }
}
