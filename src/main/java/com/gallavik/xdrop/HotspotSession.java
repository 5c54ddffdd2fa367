package com.gallavik.xdrop;

/**
 * One hotspot (kind 1) or Wi-Fi Direct (kind 2) session of the service: the channel it was asked
 * on, its priority, its session number (mode, new on every flush) and the local IP it got.
 */
public final class HotspotSession {
    private static int lastMode;

    public final int kind;
    public final Object owner;
    public int priority;
    public String channelId;
    public int mode;
    public String localIp;

    public HotspotSession(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.mode = nextMode();
    }

    private static synchronized int nextMode() {
        return ++lastMode;
    }

    public final void configure(int priority, String channelId) {
        this.priority = priority;
        this.channelId = channelId;
    }

    /** Starts a new session: a new number, no local IP yet. */
    public final void flush() {
        this.mode = nextMode();
        this.localIp = null;
    }
}
