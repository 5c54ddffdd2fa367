package com.gallavik.xdrop;

import android.view.View;

/** Told when the user taps a tab other than the current one (the pager has moved to it). */
public interface OnTabChangeListener {
    void onTabSelected(View tab, ContentType key, boolean changed);
}
