package com.gallavik.xdrop;

/**
 * The peer channel's three candidate ports (channels) and the three Wi-Fi frequencies (MHz of
 * channels 1, 6 and 11) a hotspot may use. The ports start at a base port that a setting
 * (KEY_CHANNEL_PORT) or configure can move, so a run can pick free ports.
 */
public final class ChannelTable {
    public static final int DEFAULT_BASE_PORT = 52020;
    public static final int[] channels = {DEFAULT_BASE_PORT, DEFAULT_BASE_PORT + 1, DEFAULT_BASE_PORT + 2};
    public static final int[] frequencies = {2412, 2437, 2462};

    private ChannelTable() {
    }

    /** Moves the three channel ports to base, base+1 and base+2; a base of 0 or less is ignored. */
    public static synchronized void configure(int base) {
        if (base <= 0 || base > 65533) {
            return;
        }
        for (int i = 0; i < channels.length; i++) {
            channels[i] = base + i;
        }
    }
}
