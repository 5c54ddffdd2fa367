package com.gallavik.xdrop;

import android.content.Context;

/** The permission checklist of the Jio share screen (HotspotPresenter): show starts checking, refresh re-checks. */
public final class PermissionPopupHelper extends HotspotPresenter {
    public PermissionPopupHelper(Context context, LocalBroadcastHelper dlgHost, boolean bluetooth) {
        super(context, dlgHost, bluetooth);
    }

    public void show() {
        start();
    }

    public void refresh() {
        resume();
    }
}
