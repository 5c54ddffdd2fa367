package com.gallavik.xdrop;

import android.view.View;

/** Told when the user taps the tab that is already current. */
public interface OnSameTabSelectedListener {
    void onTabSelected(View tab, ContentType key, boolean changed);
}
