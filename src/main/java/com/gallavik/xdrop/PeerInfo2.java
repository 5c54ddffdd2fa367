package com.gallavik.xdrop;

/**
 * A user on the peer channel, local or remote, with its live state: whether it is online, hosting
 * a group, still pending its first presence, or has left. Filled from the user's presence message.
 */
public class PeerInfo2 extends UserRequest {
    /** Device kind code of the peer (9 marks a phone that sends its icon). */
    public int deviceType;
    public boolean active;
    public boolean pending;
    public boolean hosting;
    public boolean offline;
    public boolean exited;
    public String signature;
    public byte[] iconData;
    public String title;
    public String url;
    public int channel;
    public long lastSeen;

    public PeerInfo2() {
    }

    public PeerInfo2(String id) {
        super(id);
    }

    public boolean isActive() {
        return active && !offline && !exited;
    }
}
