/*
 * Callback for a Wi-Fi P2P manager request. Both success and failure start a connect with the
 * stored config on a channel freshly taken from the helper. The result of that connect goes to a
 * new P2pActionListener created with code 1.
 */
package com.gallavik.xdrop;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;

public final class WifiConnectListener implements WifiP2pManager.ActionListener {

    public final WifiP2pHelper channelHolder;
    public final WifiP2pConfig config;

    public WifiConnectListener(WifiP2pHelper channelHolder, WifiP2pConfig config) {
        this.channelHolder = channelHolder;
        this.config = config;
    }

    @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
    public final void onFailure(int reason) {
        WifiP2pHelper channelHolder = this.channelHolder;
        // The channel is fetched again on each call, not saved when this listener is created.
        WifiP2pManager.Channel channel = channelHolder.getChannel();
        P2pActionListener listener = new P2pActionListener(1, channelHolder);
        channelHolder.manager.connect(channel, this.config, listener);
    }

    @Override // android.net.wifi.p2p.WifiP2pManager.ActionListener
    public final void onSuccess() {
        WifiP2pHelper channelHolder = this.channelHolder;
        WifiP2pManager.Channel channel = channelHolder.getChannel();
        P2pActionListener listener = new P2pActionListener(1, channelHolder);
        channelHolder.manager.connect(channel, this.config, listener);
    }
}
