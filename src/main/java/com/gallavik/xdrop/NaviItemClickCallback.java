package com.gallavik.xdrop;

/**
 * Marks the host of the navigation drawer (MainActivity); NaviView keeps it as itemClickCallback.
 * The drawer's items themselves are handled by NaviView's MenuItemClickListener (UiActionTask mode 2).
 */
public interface NaviItemClickCallback {
}
