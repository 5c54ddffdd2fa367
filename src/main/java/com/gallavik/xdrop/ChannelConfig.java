package com.gallavik.xdrop;

/** The index (0..2) into ChannelTable of the channel a group or peer link uses. */
public final class ChannelConfig {
    public volatile int index;

    public final void setChannel(int index) {
        this.index = index >= 0 && index < ChannelTable.channels.length ? index : 0;
    }

    /** The peer channel port of the chosen index. */
    public final int port() {
        return ChannelTable.channels[index];
    }

    /** The Wi-Fi frequency (MHz) of the chosen index. */
    public final int frequency() {
        return ChannelTable.frequencies[index];
    }
}
