package com.gallavik.xdrop;

import android.net.wifi.p2p.WifiP2pManager;

/**
 * Channel listener of a Wi-Fi Direct channel, by kind: 1 the channel of a {@link WifiP2pHelper}.
 * A lost channel is only logged; the helper creates no new one, as its channel is made once.
 */
public final class P2pChannelListener implements WifiP2pManager.ChannelListener {
    public final int kind;

    public P2pChannelListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onChannelDisconnected() {
        android.util.Log.w("P2pChannelListener", "Wi-Fi Direct channel disconnected (kind " + kind + ")");
    }
}
