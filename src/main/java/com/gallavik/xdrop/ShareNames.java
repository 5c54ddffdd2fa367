package com.gallavik.xdrop;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Jio share in progress: the items it offers and the name of the hotspot the other phone
 * joins (the "waiting" text until the hotspot runs).
 */
public final class ShareNames {
    public static final List<Object> items = new CopyOnWriteArrayList<>();
    public static volatile String name;

    private ShareNames() {
    }

    public static String getName() {
        String n = name;
        if (n != null && n.length() > 0) {
            return n;
        }
        return AppContext.context != null ? AppContext.context.getString(R.string.common_tip_waiting) : "";
    }
}
