package com.gallavik.xdrop;

/**
 * One transfer session with a peer, as kept in the history table "session": its id, the peer's
 * device, the target it was sent to, its type and name, and when it started.
 */
public final class ContentSession {
    public String sessionId;
    public String deviceId;
    /** The peer the session was with; the history stores it as the device id. */
    public String peerId;
    public String targetId;
    public String sessionType;
    public String name;
    /** Start time in milliseconds; 0 when unknown. */
    public long time;

    public ContentSession() {
    }

}
