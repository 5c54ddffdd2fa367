/*
 * Empties and hides the web client screen's container on a tap; the listener keeps the one screen
 * it was made for and acts only when that screen has a container.
 */
package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.web.WebClientActivity;

/** The close button of WebClientActivity's banner: the banner goes away. */
public final class ActivityClickListener implements View.OnClickListener {
    public final WebClientActivity activity;

    public ActivityClickListener(WebClientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        WebClientActivity activity = this.activity;
        // A null container makes the tap do nothing.
        if (activity.container != null) {
            activity.container.removeAllViews();
            activity.container.setVisibility(View.GONE);
        }
    }
}
