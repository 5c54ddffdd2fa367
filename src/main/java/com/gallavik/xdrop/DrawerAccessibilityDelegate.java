/*
 * Adjusts accessibility reporting for a DrawerLayout. Window state changes are answered with the
 * title of the open drawer, and the layout's own node is reported as a DrawerLayout that cannot
 * take focus. Each hook either calls the base delegate first or falls back to it, and then adjusts
 * the event or the node info.
 */
package com.gallavik.xdrop;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.List;

public final class DrawerAccessibilityDelegate extends AccessibilityDelegateBase {

    public final DrawerLayout drawerLayout;

    public DrawerAccessibilityDelegate(DrawerLayout layout) {
        drawerLayout = layout;
        new Rect();
    }

    @Override
    public final boolean
    dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // 读出当前打开的抽屉的标题
            final List<CharSequence> eventText = event.getText();
            final DrawerLayout layout = drawerLayout;
            final View openDrawer = layout.f();
            CharSequence title = null;
            int gravity;
            if (openDrawer != null) {
                gravity = layout.h(openDrawer);
                // The gravity from layout.h is resolved against the layout direction, so a START
                // drawer becomes LEFT in a left-to-right layout and RIGHT in a right-to-left one.
                // That side's title is then taken from layout.v or layout.w, and any other gravity
                // leaves the title null.
                gravity = Gravity.getAbsoluteGravity(
                    gravity, layout.getLayoutDirection());
                if (gravity == Gravity.LEFT) {
                    title = layout.v;
                } else if (gravity == Gravity.RIGHT) {
                    title = layout.w;
                }
            }
            if (title != null) {
                eventText.add(title);
            }
            // Returning true means the base delegate never populates this event type, even when no
            // title was found.
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(view, event);
    }

    @Override
    public final boolean
    onRequestSendAccessibilityEvent(ViewGroup parent, View view, AccessibilityEvent event) {
        return super.onRequestSendAccessibilityEvent(parent, view, event);
    }

    @Override
    public final void
    onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(view, event);
        event.setClassName(DrawerLayout.class.getName());
    }

    @Override
    public final void
    onInitializeAccessibilityNodeInfo(View child, NodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(child, info);
        final AccessibilityNodeInfo nodeInfo = info.nodeInfo;
        nodeInfo.setClassName(DrawerLayout.class.getName());
        // Clearing both focus flags and removing both focus actions keeps input focus from being
        // offered on the layout node itself.
        nodeInfo.setFocusable(false);
        nodeInfo.setFocused(false);
        nodeInfo.removeAction((AccessibilityNodeInfo.AccessibilityAction) NodeAction.ACTION_FOCUS.action);
        nodeInfo.removeAction((AccessibilityNodeInfo.AccessibilityAction) NodeAction.ACTION_CLEAR_FOCUS.action);
    }

}
