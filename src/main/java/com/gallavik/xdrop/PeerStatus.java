/*
 * A single-value enum whose BY_NAME map, filled at class init, maps "offline" to OFFLINE.
 */
package com.gallavik.xdrop;

import java.util.HashMap;

public enum PeerStatus {
    OFFLINE;

    public static final HashMap BY_NAME = new HashMap();

    static {
        for (PeerStatus peerStatus : values()) {
            BY_NAME.put(peerStatus.toString(), peerStatus);
        }
    }

    @Override
    public String toString() {
        return "offline";
    }
}
