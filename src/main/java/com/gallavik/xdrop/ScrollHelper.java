package com.gallavik.xdrop;

import android.view.View;

/** Moves a scrolling view to a vertical offset, e.g. back to the top with scrollTo(0). */
public final class ScrollHelper {
    public final View view;

    public ScrollHelper(View view) {
        this.view = view;
    }

    public void scrollTo(int y) {
        view.scrollTo(view.getScrollX(), y);
    }
}
