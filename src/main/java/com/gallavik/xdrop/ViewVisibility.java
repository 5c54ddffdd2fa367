package com.gallavik.xdrop;

import android.view.View;

/**
 * Pairs a view with a visibility flag, and both fields are final.
 */
public final class ViewVisibility {

    /**
     * Creates view visibility information.
     *
     * @param view Target view.
     * @param visible Visibility flag.
     */
    public ViewVisibility(final View view, final boolean visible) {
        this.view = view;
        this.visible = visible;
    }

    public final View view;
    public final boolean visible;
}
