/*
 * Wraps an AccessibilityNodeProvider, kept in a public field typed only as Object.
 */
package com.gallavik.xdrop;

import android.view.accessibility.AccessibilityNodeProvider;

public final class AccessibilityNodeHolder {
    public final Object provider;
    public AccessibilityNodeHolder(AccessibilityNodeProvider provider) {
        this.provider = provider;
    }
}
