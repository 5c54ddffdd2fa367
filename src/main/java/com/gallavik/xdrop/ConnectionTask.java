package com.gallavik.xdrop;

import android.widget.TextView;

import com.gallavik.xdrop.content.webtrans.WebTransActivity;

/**
 * A hotspot state change heard by a TransferStatusListener, delivered on the main thread. For the
 * PC page (WebTransActivity) a started hotspot puts its name, password and the server's URL on the
 * page; a stop or failure puts the "waiting" text back.
 */
public final class ConnectionTask extends ErrorCallback {
    public final TransferStatusListener listener;
    public final int status;
    public final boolean connected;
    public final int kind;

    public ConnectionTask(TransferStatusListener listener, int status, boolean connected, int kind) {
        this.listener = listener;
        this.status = status;
        this.connected = connected;
        this.kind = kind;
    }

    @Override
    public void onResult(Exception e) {
        if (!(listener.target instanceof WebTransActivity)) {
            return;
        }
        WebTransActivity activity = (WebTransActivity) listener.target;
        if (DateUtils.isGone(activity)) {
            return;
        }
        HotspotManager manager = activity.transferTask;
        if (connected && status == HotspotManager.STATE_STARTED && manager != null && manager.ssid != null) {
            activity.hotspotName = manager.ssid;
            activity.hotspotPassword = manager.password;
        } else {
            activity.hotspotName = activity.getString(R.string.common_tip_waiting);
            activity.hotspotPassword = null;
        }
        activity.showHotspotInfo();
        TextView url = (TextView) activity.findViewById(R.id.webshare_url);
        if (url != null) {
            url.setText(IconCache.getServerUrl());
        }
    }
}
