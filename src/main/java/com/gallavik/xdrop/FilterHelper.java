package com.gallavik.xdrop;

import com.gallavik.xdrop.trans.TransActivity;

/**
 * Ties a listener of the transfer screen to its activity: the tasks and click handlers that get
 * one reach the TransActivity (its picks, its pages) through activity.
 */
public final class FilterHelper {
    public final TransActivity activity;

    public FilterHelper(TransActivity activity) {
        this.activity = activity;
    }
}
