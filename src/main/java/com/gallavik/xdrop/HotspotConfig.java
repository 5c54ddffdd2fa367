package com.gallavik.xdrop;

/** The name asked for the next hotspot this phone opens, or null to let the system choose. */
public final class HotspotConfig {
    public static volatile String ssid;

    private HotspotConfig() {
    }
}
