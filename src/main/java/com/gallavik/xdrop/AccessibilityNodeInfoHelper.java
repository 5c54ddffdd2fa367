/*
 * Exposes AccessibilityNodeInfo calls as static pass-throughs, so callers reach the node's
 * scroll-in-direction action, window bounds, initial-focus request, container title, app-process
 * query switch, data-sensitivity flag and content-change throttle through one class. Each method
 * forwards its arguments unchanged, except the throttle pair, which converts between a millisecond
 * count and a Duration.
 */
package com.gallavik.xdrop;

import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

/**
 * Abstract with only static members, so it is used without creating an instance.
 */
public abstract class AccessibilityNodeInfoHelper {
    public static AccessibilityNodeInfo.AccessibilityAction getScrollInDirectionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }

    public static void getBoundsInWindow(AccessibilityNodeInfo node, Rect rect) {
        node.getBoundsInWindow(rect);
    }

    public static boolean hasRequestInitialFocus(AccessibilityNodeInfo node) {
        return node.hasRequestInitialAccessibilityFocus();
    }

    public static void setRequestInitialFocus(AccessibilityNodeInfo node, boolean focus) {
        node.setRequestInitialAccessibilityFocus(focus);
    }

    public static CharSequence getContainerTitle(AccessibilityNodeInfo node) {
        return node.getContainerTitle();
    }

    public static void setContainerTitle(AccessibilityNodeInfo node, CharSequence title) {
        node.setContainerTitle(title);
    }

    public static void setQueryFromAppProcessEnabled(AccessibilityNodeInfo node, View view, boolean enabled) {
        node.setQueryFromAppProcessEnabled(view, enabled);
    }

    public static void setBoundsInWindow(AccessibilityNodeInfo node, Rect bounds) {
        node.setBoundsInWindow(bounds);
    }

    /**
     * Wraps the count with Duration.ofMillis, so 250 becomes a 250 ms Duration.
     */
    public static void setMinDurationMillis(AccessibilityNodeInfo node, long millis) {
        node.setMinDurationBetweenContentChanges(Duration.ofMillis(millis));
    }

    /**
     * Converts back with Duration.toMillis, so any part of the stored duration below one
     * millisecond is dropped.
     */
    public static long getMinDurationMillis(AccessibilityNodeInfo node) {
        return ((Duration) node.getMinDurationBetweenContentChanges()).toMillis();
    }

    public static boolean isDataSensitive(AccessibilityNodeInfo node) {
        return node.isAccessibilityDataSensitive();
    }

    public static void setDataSensitive(AccessibilityNodeInfo node, boolean sensitive) {
        node.setAccessibilityDataSensitive(sensitive);
    }
}
