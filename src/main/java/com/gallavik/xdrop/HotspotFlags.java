package com.gallavik.xdrop;

/** Process-wide hotspot state: active while the service runs in mode 5 (hosting a hotspot). */
public final class HotspotFlags {
    public static volatile boolean active;

    private HotspotFlags() {
    }
}
