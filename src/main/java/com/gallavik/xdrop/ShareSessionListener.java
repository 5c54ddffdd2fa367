/*
 * Turns hotspot state changes from the Jio share into the share screen's session label. A
 * successful start stores the SSID, with the password appended when one is set, in
 * ShareNames.name; any other change clears it. The screen then shows ShareNames.getName(). All of
 * this is posted to the main looper because Android views must only be touched on the UI thread.
 */
package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.gallavik.xdrop.content.jio.JioShareActivity;

import java.util.ArrayList;

/**
 * Hears the Jio share's hotspot: once it runs, its name (and password) go on the share screen; a
 * stop or failure puts the "waiting" text back.
 */
public final class ShareSessionListener implements SessionListener, ResultCallback {
    public final JioShareActivity activity;

    public ShareSessionListener(JioShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChanged(final int state, final boolean ok) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ShareSession session = activity.shareSession;
                HotspotManager hotspot = session != null ? session.hotspot : null;
                // A failed or stopped state, a missing session or a hotspot without an SSID leaves
                // the name null, so getName falls back to the waiting text.
                if (ok && state == HotspotManager.STATE_STARTED && hotspot != null && hotspot.ssid != null) {
                    // Example: ssid "AP1" and password "pw" give "AP1  <password label>:pw", with
                    // two spaces before the label.
                    ShareNames.name = hotspot.password != null && hotspot.password.length() > 0
                            ? hotspot.ssid + "  " + activity.getString(R.string.setting_password_input_password) + ":" + hotspot.password
                            : hotspot.ssid;
                } else {
                    ShareNames.name = null;
                }
                // ShareNames.name is set before this check, so it is updated even when the screen
                // is no longer shown.
                if (DateUtils.isGone(activity)) {
                    return;
                }
                TextView sessionName = (TextView) activity.findViewById(R.id.session_name);
                if (sessionName != null) {
                    sessionName.setText(ShareNames.getName());
                }
                // Only STATE_FAILED also shows the waiting text as a message; any other state just
                // resets the label.
                if (state == HotspotManager.STATE_FAILED) {
                    activity.showMessage(activity.getString(R.string.common_tip_waiting));
                }
            }
        });
    }

    /**
     * Neither list callback carries anything for this screen.
     */
    @Override
    public void onListLoaded(ArrayList items) {
    }

    @Override
    public void onRefresh() {
    }
}
