package com.gallavik.xdrop;

/**
 * A transfer session a peer opened ("contents_session"): its type, id and name, and the portal
 * (the peer's user id) it came from.
 */
public final class SessionInfo {
    public final String type;
    public final String id;
    public final String portal;
    public final String name;
    public final long startTime = System.currentTimeMillis();

    public SessionInfo(String type, String id, String portal, String name) {
        this.type = type;
        this.id = id;
        this.portal = portal;
        this.name = name;
    }

    @Override
    public String toString() {
        return "SessionInfo[" + type + ", " + id + ", " + portal + ", " + name + "]";
    }
}
