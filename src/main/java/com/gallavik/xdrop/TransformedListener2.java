/*
 * Reacts to hotspot state changes for InviteHotspotActivity by hopping to the main thread, setting
 * the page's ssid and password fields, then redrawing the password text and QR code; the list and
 * refresh callbacks do nothing.
 */
package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;

import com.gallavik.xdrop.invite.InviteHotspotActivity;

import java.util.ArrayList;

/**
 * Hears the invite hotspot (kind 0, target InviteHotspotActivity): once the hotspot runs, its name
 * and password go on the page; a stop or failure puts the "waiting" text back.
 */
public final class TransformedListener2 implements ResultCallback {
    public final int kind;
    public final Object target;

    public TransformedListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemChanged(final int state, final boolean ok) {
        final InviteHotspotActivity activity = (InviteHotspotActivity) target;
        // The callback may come on any thread, and the page's views may only change on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (DateUtils.isGone(activity)) {
                    return;
                }
                HotspotManager manager = activity.hotspotManager;
                // Every condition must hold, or the page shows the waiting text with no password:
                // a successful callback in another state, or a started hotspot without an ssid,
                // still resets the page.
                if (ok && state == HotspotManager.STATE_STARTED && manager != null && manager.ssid != null) {
                    activity.ssid = manager.ssid;
                    activity.password = manager.password;
                } else {
                    activity.ssid = activity.getString(R.string.common_tip_waiting);
                    activity.password = null;
                }
                // Both redraw from the fields set just above, so the assignments must come first.
                activity.showPasswordInfo();
                activity.showQrCode();
            }
        });
    }

    @Override
    public void onListLoaded(ArrayList items) {
    }

    @Override
    public void onRefresh() {
    }
}
