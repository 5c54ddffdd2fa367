package com.gallavik.xdrop;

import android.content.Context;

/** The "Settings" preferences (or a named file) under the name some callers use. */
public class PreferenceEditor extends Preferences {
    public PreferenceEditor(Context context) {
        super(context);
    }

    public PreferenceEditor(Context context, String name) {
        super(context, name);
    }
}
