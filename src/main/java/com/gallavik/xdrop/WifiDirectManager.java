package com.gallavik.xdrop;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pGroup;

/**
 * The service's Wi-Fi Direct side (only on phones with Wi-Fi Direct): discovery as P2pController,
 * plus the group this phone is in for a transfer (groupInfo, set by whoever forms it), the channel
 * it asks for (channelConfig) and its session (state). callback hears the group's changes.
 */
public final class WifiDirectManager extends WifiDirectHost {
    public final ActionHandler callback;
    public final ChannelConfig channelConfig = new ChannelConfig();
    public final HotspotSession state;
    public WifiP2pGroup groupInfo;

    public WifiDirectManager(Context context, ActionHandler callback, String name, String id) {
        super(context, name, id);
        this.callback = callback;
        this.state = new HotspotSession(2, this);
    }

    @Override
    public void stopAll() {
        super.stopAll();
        groupInfo = null;
    }
}
