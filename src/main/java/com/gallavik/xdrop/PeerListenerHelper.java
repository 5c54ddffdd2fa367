package com.gallavik.xdrop;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

/** The group owner's connection-info answer, handled off the main thread by WifiEventTask 10. */
public final class PeerListenerHelper implements WifiP2pManager.ConnectionInfoListener {
    public final WifiDirectHost host;

    /** Set instead of host when the listener serves a Wi-Fi Direct client (kind 1). */
    public final WifiP2pHelper helper;

    public PeerListenerHelper(WifiDirectHost host) {
        this.host = host;
        this.helper = null;
    }

    /** Kind 1: the connection answer of a client joining a group through helper. */
    public PeerListenerHelper(int kind, WifiP2pHelper helper) {
        this.host = null;
        this.helper = helper;
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        if (helper != null) {
            // A client that was connecting (state 2) is in once the group is formed: state 3, and
            // its callback gets the group owner's address.
            if (info != null && info.groupFormed && info.groupOwnerAddress != null && helper.state == 2) {
                helper.state = 3;
                if (helper.callback != null) {
                    helper.callback.setHost(info.groupOwnerAddress.getHostAddress());
                }
            }
            return;
        }
        if (info != null) {
            TaskExecutor.postRunnable(new WifiEventTask(this, info, 10));
        }
    }
}
