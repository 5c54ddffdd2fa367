package com.gallavik.xdrop;

import androidx.fragment.app.FragmentActivity;

/** The Jio share screen's way to the system hotspot settings when the hotspot cannot start by itself. */
public final class ShareHelper {
    public final FragmentActivity activity;

    public ShareHelper(FragmentActivity activity) {
        this.activity = activity;
    }
}
