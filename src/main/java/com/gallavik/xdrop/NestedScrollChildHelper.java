/*
 * Forwards nested-scrolling events from one view to an ancestor that agreed to cooperate, kept
 * separately for touch (type 0) and non-touch (type 1) scrolling. startNestedScroll walks up the
 * parent chain, records the first ancestor that accepts, and must come first. The pre-scroll,
 * scroll and fling dispatches send to that recorded parent and return false when none is set, and
 * stopNestedScroll notifies it and clears the slot. BaseCallback parents are called directly with
 * the type; other parents are reached through NestedScrollCompat only for type 0, with an
 * AbstractMethodError logged rather than thrown.
 */
package com.gallavik.xdrop;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;

public final class NestedScrollChildHelper {
    /**
     * Gates startNestedScroll and every dispatch method; stopNestedScroll runs regardless.
     */
    public boolean nestedScrollingEnabled;
    /**
     * Parent recorded for type 1 by startNestedScroll and cleared by stopNestedScroll(1).
     */
    public ViewParent nonTouchParent;
    /**
     * Parent recorded for type 0; both fling dispatches use this one.
     */
    public ViewParent touchParent;
    /**
     * Scratch array created on first need and used as consumed when the caller passes null, so the
     * parent's answer then reaches the caller only through the return value.
     */
    public int[] tempOffset;
    public final View view;

    public NestedScrollChildHelper(View view) {
        this.view = view;
    }

    public final boolean dispatchNestedFling(float x, float y, boolean consumed) {
        if (this.nestedScrollingEnabled) {
            ViewParent startNestedScrollingParent = getNestedScrollingParent(0);
            if (startNestedScrollingParent != null) {
                try {
                    // Returns whatever the parent reports; false when disabled, when there is no
                    // type 0 parent, or when the parent lacks the method.
                    return NestedScrollCompat.nestedFling(startNestedScrollingParent, this.view, x, y, consumed);
                } catch (AbstractMethodError e) {
                    Log.e("ViewParentCompat",
                            "ViewParent " + startNestedScrollingParent + " does not implement interface method onNestedFling", e);
                }
            }
        }
        return false;
    }

    public final boolean dispatchNestedPreFling(float x, float y) {
        if (this.nestedScrollingEnabled) {
            ViewParent startNestedScrollingParent = getNestedScrollingParent(0);
            if (startNestedScrollingParent != null) {
                try {
                    return NestedScrollCompat.nestedPreFling(startNestedScrollingParent, this.view, x, y);
                } catch (AbstractMethodError e) {
                    Log.e("ViewParentCompat",
                            "ViewParent " + startNestedScrollingParent + " does not implement interface method onNestedPreFling", e);
                }
            }
        }
        return false;
    }

    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return dispatchNestedPreScrollWithType(dx, dy, consumed, offsetInWindow, 0);
    }

    /**
     * offsetInWindow, when given, is read before and after the parent runs and turned into the
     * view's movement; e.g. window y 500 before and 460 after leaves offsetInWindow[1] = -40.
     */
    public final boolean dispatchNestedPreScrollWithType(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        if (this.nestedScrollingEnabled) {
            ViewParent startNestedScrollingParent = getNestedScrollingParent(type);
            if (startNestedScrollingParent == null) {
                return false;
            }
            // With no movement the parent is not asked and any offset is zeroed.
            if (dx != 0 || dy != 0) {
                int left = 0;
                int top = 0;
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    left = offsetInWindow[0];
                    top = offsetInWindow[1];
                }
                if (consumed == null) {
                    if (this.tempOffset == null) {
                        this.tempOffset = new int[]{0, 0};
                    }
                    consumed = this.tempOffset;
                }
                // consumed is zeroed first so it holds only what the parent takes in this call.
                consumed[0] = 0;
                consumed[1] = 0;
                // BaseCallback parents get every type; other parents only hear about touch (type
                // 0) scrolls.
                if (startNestedScrollingParent instanceof BaseCallback) {
                    ((BaseCallback) startNestedScrollingParent).onNestedPreScroll(dx, dy, type, consumed);
                } else if (type == 0) {
                    try {
                        NestedScrollCompat.nestedPreScroll(startNestedScrollingParent, this.view, dx, dy, consumed);
                    } catch (AbstractMethodError e) {
                        Log.e("ViewParentCompat",
                                "ViewParent " + startNestedScrollingParent + " does not implement interface method onNestedPreScroll", e);
                    }
                }
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] = offsetInWindow[0] - left;
                    offsetInWindow[1] = offsetInWindow[1] - top;
                }
                // True exactly when the parent consumed some distance on either axis.
                if (consumed[0] != 0 || consumed[1] != 0) {
                    return true;
                }
                return false;
            } else if (offsetInWindow == null) {
                return false;
            } else {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
                return false;
            }
        }
        return false;
    }

    /**
     * Sends only vertical distances: horizontal values are zero and no window offset is tracked.
     */
    public final void dispatchNestedScrollWithType(int dyConsumed, int dyUnconsumed, int type, int[] consumed) {
        dispatchNestedScrollFull(0, dyConsumed, 0, dyUnconsumed, null, type, consumed);
    }

    public final boolean dispatchNestedScrollFull(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        if (this.nestedScrollingEnabled) {
            ViewParent startNestedScrollingParent = getNestedScrollingParent(type);
            if (startNestedScrollingParent == null) {
                return false;
            }
            // Unlike the pre-scroll path, any nonzero distance returns true once a parent exists,
            // whatever the parent does with it.
            if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
                int left = 0;
                int top = 0;
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    left = offsetInWindow[0];
                    top = offsetInWindow[1];
                }
                // A caller's consumed array keeps its current values and is added to; only the
                // scratch array is reset.
                if (consumed == null) {
                    if (this.tempOffset == null) {
                        this.tempOffset = new int[]{0, 0};
                    }
                    consumed = this.tempOffset;
                    consumed[0] = 0;
                    consumed[1] = 0;
                }
                // These parents receive the unconsumed vertical distance and the consumed array
                // themselves, and nothing is added to consumed here.
                if (startNestedScrollingParent instanceof NestedScrollChildHelperCallback) {
                    ((NestedScrollView) startNestedScrollingParent).l(dyUnconsumed, type, consumed);
                } else {
                    // Other parents are treated as taking all unconsumed distance: e.g.
                    // dyUnconsumed 30 with consumed[1] at 5 leaves consumed[1] = 35.
                    consumed[0] = consumed[0] + dxUnconsumed;
                    consumed[1] = consumed[1] + dyUnconsumed;
                    if (startNestedScrollingParent instanceof BaseCallback) {
                        ((BaseCallback) startNestedScrollingParent).onNestedScroll(dyUnconsumed, type);
                    } else if (type == 0) {
                        try {
                            NestedScrollCompat.nestedScroll(startNestedScrollingParent, this.view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
                        } catch (AbstractMethodError e) {
                            Log.e("ViewParentCompat",
                                    "ViewParent " + startNestedScrollingParent + " does not implement interface method onNestedScroll", e);
                        }
                    }
                }
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] = offsetInWindow[0] - left;
                    offsetInWindow[1] = offsetInWindow[1] - top;
                }
                return true;
            } else if (offsetInWindow == null) {
                return false;
            } else {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
                return false;
            }
        }
        return false;
    }

    /**
     * Any type other than 0 or 1 maps to no parent, so dispatches with it do nothing.
     */
    public final ViewParent getNestedScrollingParent(int type) {
        if (type != 0) {
            if (type != 1) {
                return null;
            }
            return this.nonTouchParent;
        }
        return this.touchParent;
    }

    public final boolean hasNestedScrollingParent(int type) {
        return getNestedScrollingParent(type) != null;
    }

    /**
     * An existing parent for this type is kept and reported without asking again.
     */
    public final boolean startNestedScroll(int axes, int type) {
        if (hasNestedScrollingParent(type)) {
            return true;
        }
        if (this.nestedScrollingEnabled) {
            View child = this.view;
            // child tracks the ancestor directly below parent, advancing only when parent is a
            // View.
            for (ViewParent parent = child.getParent(); parent != null; parent = parent.getParent()) {
                boolean onStartNestedScroll;
                if (parent instanceof BaseCallback) {
                    onStartNestedScroll = ((BaseCallback) parent).onStartNestedScroll(axes, type);
                } else if (type == 0) {
                    try {
                        onStartNestedScroll = NestedScrollCompat.startNestedScroll(parent, child, this.view, axes);
                    } catch (AbstractMethodError e) {
                        Log.e("ViewParentCompat",
                                "ViewParent " + parent + " does not implement interface method onStartNestedScroll", e);
                        onStartNestedScroll = false;
                    }
                } else {
                    // Non-BaseCallback parents can only accept type 0.
                    onStartNestedScroll = false;
                }
                // The first accepting ancestor wins: it is stored in the slot for type 0 or 1,
                // told that the scroll was accepted, and the search stops.
                if (onStartNestedScroll) {
                    if (type != 0) {
                        if (type == 1) {
                            this.nonTouchParent = parent;
                        }
                    } else {
                        this.touchParent = parent;
                    }
                    if (parent instanceof BaseCallback) {
                        ((BaseCallback) parent).onNestedScrollAccepted(child, this.view, axes, type);
                    } else if (type == 0) {
                        try {
                            NestedScrollCompat.nestedScrollAccepted(parent, child, this.view, axes);
                        } catch (AbstractMethodError e) {
                            Log.e("ViewParentCompat",
                                    "ViewParent " + parent
                                    + " does not implement interface method onNestedScrollAccepted", e);
                        }
                    }
                    return true;
                }
                if (parent instanceof View) {
                    child = (View) parent;
                }
            }
        }
        // Reached when disabled or when no ancestor accepted.
        return false;
    }

    /**
     * No-op without a parent for the type; otherwise the parent is notified before the slot is
     * cleared.
     */
    public final void stopNestedScroll(int type) {
        ViewParent startNestedScrollingParent = getNestedScrollingParent(type);
        if (startNestedScrollingParent != null) {
            if (startNestedScrollingParent instanceof BaseCallback) {
                ((BaseCallback) startNestedScrollingParent).onStopNestedScroll(this.view, type);
            } else if (type == 0) {
                try {
                    NestedScrollCompat.stopNestedScroll(startNestedScrollingParent, this.view);
                } catch (AbstractMethodError e) {
                    Log.e("ViewParentCompat",
                            "ViewParent " + startNestedScrollingParent + " does not implement interface method onStopNestedScroll", e);
                }
            }
            if (type != 0) {
                if (type == 1) {
                    this.nonTouchParent = null;
                }
            } else {
                this.touchParent = null;
            }
        }
    }
}
