package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The receiver page's listener on its hotspot session (HotspotManager), holding the page only
 * weakly (kind 0: a HotspotSharePage). Started: the page shows the QR code (state 3); failed: the
 * page reports "hotspot_failed"; stopped: back to waiting (state 1).
 */
public final class StatusCallback implements ResultCallback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final int kind;
    public WeakReference<?> pageRef;

    public StatusCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onItemChanged(final int state, final boolean ok) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Object o = pageRef == null ? null : pageRef.get();
                if (!(o instanceof HotspotSharePage)) {
                    return;
                }
                HotspotSharePage page = (HotspotSharePage) o;
                if (page.visible) {
                    // closed
                    return;
                }
                if (state == HotspotManager.STATE_STARTED && ok) {
                    HotspotTask.reset();
                    // up in time: the 5 s / 10 s start timeouts no longer apply
                    page.handler.removeMessages(257);
                    page.handler.removeMessages(258);
                    page.setState(3);
                    page.enableHotspotDiscovery();
                } else if (state == HotspotManager.STATE_FAILED) {
                    page.onServerEvent("hotspot_failed");
                } else if (state == HotspotManager.STATE_STOPPED) {
                    page.setState(1);
                }
            }
        });
    }

    @Override
    public void onListLoaded(ArrayList items) {
    }

    @Override
    public void onRefresh() {
        onItemChanged(HotspotManager.STATE_STARTED, true);
    }
}
