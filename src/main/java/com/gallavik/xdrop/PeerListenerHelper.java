package com.gallavik.xdrop;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

/** The group owner's connection-info answer, handled off the main thread by WifiEventTask 10. */
public final class PeerListenerHelper implements WifiP2pManager.ConnectionInfoListener {
    public final WifiDirectHost host;

    public PeerListenerHelper(WifiDirectHost host) {
        this.host = host;
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        if (info != null) {
            TaskExecutor.postRunnable(new WifiEventTask(this, info, 10));
        }
    }
}
