/*
 * Accessibility delegate for a SlidingPaneLayout that keeps dimmed children away from
 * accessibility services. The node info is built on a copy of the host's node, chosen properties
 * are copied back, and the class name is forced to SlidingPaneLayout. Only visible, non-dimmed
 * children are then added as the node's children. Events sent from dimmed children are refused
 * before they reach the parent.
 */
package com.gallavik.xdrop;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import java.lang.reflect.Field;

public final class SlidingPaneAccessibilityDelegate extends AccessibilityDelegateBase {
    public final SlidingPaneLayout pane;
    /**
     * A scratch Rect reused by every node-info call for the bounds copies, instead of allocating
     * one each time.
     */
    public final Rect tempRect = new Rect();

    public SlidingPaneAccessibilityDelegate(SlidingPaneLayout slidingPaneLayout) {
        super();
        pane = slidingPaneLayout;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(SlidingPaneLayout.class.getName());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoCompat info) {
        // super fills a separate copy, so whatever children it would add are not carried over.
        // Only the properties listed below reach info.node, and the children are rebuilt with
        // filtering further down.
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain(info.node);
        super.onInitializeAccessibilityNodeInfo(host, new NodeInfoCompat(node));
        Rect tempRect = this.tempRect;
        node.getBoundsInParent(tempRect);
        info.node.setBoundsInParent(tempRect);
        node.getBoundsInScreen(tempRect);
        info.node.setBoundsInScreen(tempRect);
        info.node.setVisibleToUser(node.isVisibleToUser());
        info.node.setPackageName(node.getPackageName());
        info.node.setClassName(node.getClassName());
        info.node.setContentDescription(node.getContentDescription());
        info.node.setEnabled(node.isEnabled());
        info.node.setClickable(node.isClickable());
        info.node.setFocusable(node.isFocusable());
        info.node.setFocused(node.isFocused());
        info.node.setAccessibilityFocused(node.isAccessibilityFocused());
        info.node.setSelected(node.isSelected());
        info.node.setLongClickable(node.isLongClickable());
        info.node.addAction(node.getActions());
        info.node.setMovementGranularities(node.getMovementGranularities());
        info.node.setClassName(SlidingPaneLayout.class.getName());
        // A virtual id of -1 and setSource(host) make the node stand for the host view itself
        // rather than a virtual child.
        info.virtualDescendantId = -1;
        info.node.setSource(host);
        Field field = ReflectUtils.field;
        // The parent is set only when the accessibility parent is a View; otherwise the node is
        // left without one here.
        ViewParent parentForAccessibility = host.getParentForAccessibility();
        if (parentForAccessibility instanceof View) {
            View parent = (View) parentForAccessibility;
            info.parentVirtualId = -1;
            info.node.setParent(parent);
        }
        SlidingPaneLayout slidingPaneLayout = pane;
        int childCount = slidingPaneLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = slidingPaneLayout.getChildAt(i);
            // Visibility 0 is View.VISIBLE. Setting importance 1 (IMPORTANT_FOR_ACCESSIBILITY_YES)
            // makes each added child reported, even if it was marked auto or no.
            if (!slidingPaneLayout.isDimmed(childAt) && childAt.getVisibility() == 0) {
                childAt.setImportantForAccessibility(1);
                info.node.addChild(childAt);
            }
        }
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        // Returning false stops an event from a dimmed child from propagating, matching its
        // absence from the child list.
        if (pane.isDimmed(child)) {
            return false;
        }
        return super.onRequestSendAccessibilityEvent(host, child, event);
    }
}
