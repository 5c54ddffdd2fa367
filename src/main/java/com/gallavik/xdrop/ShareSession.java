package com.gallavik.xdrop;

/** The hotspot a Jio share runs on (the service's HotspotManager), as the share screen uses it. */
public final class ShareSession {
    public final HotspotManager hotspot;

    public ShareSession(HotspotManager hotspot) {
        this.hotspot = hotspot;
    }

    public void addListener(Object listener) {
        hotspot.addCallback(listener);
    }

    /** The running session (this phone as the other phone sees it), or null while none runs. */
    public DeviceInfo2 getActiveTransfer() {
        return hotspot.getActiveSession();
    }

    public void removeListener(Object listener) {
        hotspot.removeListener(listener);
    }

    /** Stops the hotspot. */
    public void release() {
        hotspot.release();
    }
}
