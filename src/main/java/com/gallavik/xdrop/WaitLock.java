package com.gallavik.xdrop;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches the station connection of a SettingsHolder. markConnected records when the target
 * network came up and wakes a thread waiting on flag for a reconnect after a short drop.
 */
public final class WaitLock {
    public final SettingsHolder owner;
    /** Set while a reconnect is awaited; cleared (and notified) by markConnected. */
    public final AtomicBoolean flag = new AtomicBoolean(false);
    public volatile boolean waiting;
    public volatile long connectedAt;
    public volatile String connectedSsid;

    public WaitLock(SettingsHolder owner) {
        this.owner = owner;
    }

    public final void markConnected(String ssid) {
        synchronized (this.flag) {
            this.connectedAt = System.currentTimeMillis();
            this.connectedSsid = ssid;
            this.flag.set(false);
            this.flag.notifyAll();
        }
    }
}
