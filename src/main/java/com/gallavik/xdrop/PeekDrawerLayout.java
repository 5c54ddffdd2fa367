package com.gallavik.xdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout whose drawers can peek: a DrawerSettler (DispatchRunnable type 5) slides a
 * drawer in by the drag edge size, marks it peeking (LayoutParams.isPeeking), closes the other drawer and
 * cancels the children's touches once (childrenCanceled).
 */
public class PeekDrawerLayout extends DrawerLayout {
    /** Set once the children were sent a cancel for the current peek. */
    public boolean childrenCanceled;

    public PeekDrawerLayout(Context context) {
        super(context);
    }

    public PeekDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The drawer child on the given side (Gravity.LEFT 3 or RIGHT 5), or null. */
    public View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this))
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity;
            int childSide = Gravity.getAbsoluteGravity(childGravity, ViewCompat.getLayoutDirection(child))
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            if ((childSide & side) == side) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        if (ev.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
            childrenCanceled = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof DrawerLayout.LayoutParams ? new LayoutParams((DrawerLayout.LayoutParams) p)
                : p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p)
                : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    public static class LayoutParams extends DrawerLayout.LayoutParams {
        /** The drawer is peeking (slid in by the edge size only). */
        public boolean isPeeking;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(DrawerLayout.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
