/*
 * Maps each Wi-Fi Direct state report onto the controller: enabled restarts its announcement and
 * discovery from cleared local services, and anything else marks it idle.
 */
package com.gallavik.xdrop;

import android.net.wifi.p2p.WifiP2pManager;

/** From API 29: once Wi-Fi Direct reports enabled, the controller announces itself and discovers. */
public final class P2pStateCallback implements WifiP2pManager.P2pStateListener {
    public final P2pController controller;

    public P2pStateCallback(P2pController controller) {
        this.controller = controller;
    }

    @Override
    public void onP2pStateAvailable(int state) {
        if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
            controller.clearLocalServices();
            controller.setState(1);
            controller.addLocalService();
            controller.discoverPeers();
        } else {
            // Only the state flag drops to 0; services and discovery are not stopped here.
            controller.setState(0);
        }
    }
}
