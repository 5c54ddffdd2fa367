/*
 * Holds a portal name with a kind. For kind 0, toString returns the portal, or "unknown_portal"
 * when it is null or empty; other kinds use the default object text.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;

public final class PortalName {
    public final int kind;
    public final String portal;

    public PortalName(String portal, int kind) {
        this.kind = kind;
        this.portal = portal;
    }

    public static void checkEmpty(String obj) {
        TextUtils.isEmpty(obj);
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0: {
                String portal = this.portal;
                return TextUtils.isEmpty(portal) ? "unknown_portal" : portal;
            }
            default:
                return super.toString();
        }
    }

}
