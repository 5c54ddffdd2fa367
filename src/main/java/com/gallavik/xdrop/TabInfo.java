package com.gallavik.xdrop;

/**
 * Describes one tab of a content pager: the layout inflated for the tab, the ids of its title and
 * icon views inside that layout, and the title string.
 */
public interface TabInfo {
    /** Id of the icon view inside the tab layout, 0 for none. */
    int getIconRes();

    /** Layout inflated for the tab, 0 for the default text tab. */
    int getLayoutRes();

    /** String resource of the tab title. */
    int getTitleRes();

    /** Id of the title view inside the tab layout, 0 for none. */
    int getTitleViewId();

    default int getLayoutResId() {
        return getLayoutRes();
    }

    default int getIconViewId() {
        return getIconRes();
    }

    /** Drawable shown in the icon view; 0 leaves the layout's own image. */
    default int getIconResId() {
        return 0;
    }
}
