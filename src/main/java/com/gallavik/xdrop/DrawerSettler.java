package com.gallavik.xdrop;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

/**
 * Peeks one drawer of a PeekDrawerLayout: openState is the side (Gravity.LEFT 3 or RIGHT 5) and
 * dragHelper slides the drawer. A DispatchRunnable of type 5 does the peek.
 */
public final class DrawerSettler {
    public final PeekDrawerLayout drawerLayout;
    public final int openState;
    public final DragHelper dragHelper;

    public DrawerSettler(PeekDrawerLayout drawerLayout, ViewDragHelper helper, int openState) {
        this.drawerLayout = drawerLayout;
        this.openState = openState;
        this.dragHelper = new DragHelper(helper);
    }

    /** The layout's drag helper and its edge size in pixels. */
    public static final class DragHelper {
        public final ViewDragHelper helper;
        public final int edgeSize;

        public DragHelper(ViewDragHelper helper) {
            this.helper = helper;
            this.edgeSize = helper.getEdgeSize();
        }

        /** Animates child to (left, top); false when it is already there. */
        public boolean settleView(View child, int left, int top) {
            return helper.smoothSlideViewTo(child, left, top);
        }
    }
}
