package com.gallavik.xdrop;

import android.content.Context;

/** Strings looked up by resource name. */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    /** The app's string resource named name, or name itself when there is none. */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name;
    }
}
