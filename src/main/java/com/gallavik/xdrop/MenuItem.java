package com.gallavik.xdrop;

/**
 * One entry of a popup menu: its id (handed back to the EventListener), title, optional icon and
 * title colour (0 means none).
 */
public final class MenuItem {
    public final int id;
    public final String title;
    public int iconRes;
    public int textColor;
    public int textColorRes;

    public MenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public MenuItem(int id, int iconRes, int titleRes, int textColorRes) {
        this(id, AppContext.context.getString(titleRes));
        this.iconRes = iconRes;
        this.textColorRes = textColorRes;
    }
}
