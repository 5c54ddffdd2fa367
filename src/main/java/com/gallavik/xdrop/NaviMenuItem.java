package com.gallavik.xdrop;

/**
 * One row of the navigation drawer. actionId picks what a tap does (UiActionTask mode 2); itemId
 * names its "new" flag in PrefUtils. Only visible items are listed; only clickable ones act.
 */
public final class NaviMenuItem {
    public final String itemId;
    public final int actionId;
    public final int iconRes;
    public final int nameRes;
    public boolean visible = true;
    public boolean clickable = true;

    public NaviMenuItem(String itemId, int actionId, int iconRes, int nameRes) {
        this.itemId = itemId;
        this.actionId = actionId;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }
}
