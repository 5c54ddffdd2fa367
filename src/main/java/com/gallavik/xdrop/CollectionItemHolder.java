/*
 * Holds one mutable item reference that callers assign after construction.
 */
package com.gallavik.xdrop;

import android.view.accessibility.AccessibilityNodeInfo;

public final class CollectionItemHolder {
    public Object item;

    public CollectionItemHolder(AccessibilityNodeInfo.CollectionItemInfo collectionItemInfo) {
    }
}
