package com.gallavik.xdrop;

/**
 * Told when a browse page should lay out its list again in its current view mode.
 */
public interface PlaceholderInterface {
    void refreshLayout();
}
