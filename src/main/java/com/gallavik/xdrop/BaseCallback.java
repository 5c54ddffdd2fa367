package com.gallavik.xdrop;

import android.view.View;

/**
 * Nested-scrolling parent that also takes non-touch (fling) scrolls: each call carries the scroll
 * type (0 touch, 1 non-touch). NestedScrollChildHelper sends these to parents that implement it.
 */
public interface BaseCallback {

    boolean onStartNestedScroll(int axes, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);

    void onNestedPreScroll(int dx, int dy, int type, int[] consumed);

    void onNestedScroll(int dyUnconsumed, int type);

    void onStopNestedScroll(View target, int type);
}
