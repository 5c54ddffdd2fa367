/*
 * Wi-Fi P2P channel listener tagged with a channel id; its disconnect callback only reads that id
 * and does nothing further.
 */
package com.gallavik.xdrop;

import android.net.wifi.p2p.WifiP2pManager;

public final class ChannelListenerHelper implements WifiP2pManager.ChannelListener {

    public final int channelId;

    public ChannelListenerHelper(int i) {

        channelId = i;
    }

    @Override
    public final void onChannelDisconnected() {
        int i = this.channelId;
    }

    private final void reset() {

    }

    private final void release() {

    }
}
