package com.gallavik.xdrop;

import android.app.Activity;

/** Where a page shows its permission checklist: container is the page's root, host the page. */
public final class PopupConfig extends LocalBroadcastHelper {
    public PopupConfig() {
        super(1);
    }

    public void init(Activity activity) {
        this.host = activity;
    }
}
