package com.gallavik.xdrop;

import android.content.Context;

/** A SharedPreferences file, as Preferences (the "Settings" file unless another name is given). */
public class PrefStore extends Preferences {

    public PrefStore(Context context) {
        super(context);
    }

    public PrefStore(Context context, String name) {
        super(context, name);
    }
}
