package com.gallavik.xdrop;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.gallavik.xdrop.content.webtrans.WebTransActivity;

/**
 * Two sides of one connection step.
 * <ul>
 * <li>Joining a network (profile): ConnectRetryTask retries the join while getConnectState() is 2
 * (joining) and Wi-Fi is on, then finish() ends the attempt; setConnected() records the result.</li>
 * <li>A screen that offers this phone's hotspot (WebTransActivity): start() checks the permissions
 * and settings in the screen's dialog host (HotspotPresenter); once all is set, the screen's
 * hotspot session (transferTask) is started, and listener's owner shows the hotspot's name and
 * password when it runs.</li>
 * </ul>
 */
public final class WifiConnector implements SwitchListener, ResultCallback {
    public final Context context;
    public final HotspotPresenter permissions;
    public ChangeListener listener;

    public WifiProfile profile;
    public boolean connected;
    public boolean finished;
    public boolean ready;
    public WifiConnector(Context context, LocalBroadcastHelper dlgHost, boolean bluetooth) {
        this.context = context;
        this.permissions = new HotspotPresenter(context, dlgHost, bluetooth);
        this.permissions.listener = this;
    }

    // ---------------------------------------------------------------- joining a network

    /** 2 while joining, 4 once joined, 1 when the attempt ended without a network. */
    public int getConnectState() {
        if (connected) {
            return 4;
        }
        return finished ? 1 : 2;
    }

    /** WifiManager's Wi-Fi state (3 is WIFI_STATE_ENABLED). */
    public int getWifiState() {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? WifiManager.WIFI_STATE_UNKNOWN : wm.getWifiState();
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** Ends the join attempt; joined when the profile's network is the current one. */
    public void finish() {
        if (profile != null && profile.isConnected()) {
            connected = true;
        }
        finished = true;
    }

    // ---------------------------------------------------------------- offering the hotspot

    public void start() {
        permissions.start();
    }

    public void resume() {
        permissions.resume();
    }

    @Override
    public void onSwitchChanged(boolean shown) {
        if (shown) {
            return;
        }
        ready = true;
        Object owner = listener == null ? null : listener.owner;
        if (owner instanceof WebTransActivity) {
            HotspotManager session = ((WebTransActivity) owner).transferTask;
            if (session != null) {
                session.addCallback(this);
                session.start(false);
            }
        }
    }

    /** The hotspot session changed: the screen shows the hotspot's name and password. */
    @Override
    public void onItemChanged(int state, boolean ok) {
        Object owner = listener == null ? null : listener.owner;
        if (!(owner instanceof WebTransActivity)) {
            return;
        }
        final WebTransActivity screen = (WebTransActivity) owner;
        HotspotManager session = screen.transferTask;
        if (ok && session != null && session.ssid != null) {
            screen.hotspotName = session.ssid;
            screen.hotspotPassword = session.password;
            screen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screen.showHotspotInfo();
                }
            });
        }
    }

    @Override
    public void onListLoaded(java.util.ArrayList items) {
    }

    @Override
    public void onRefresh() {
    }
}
