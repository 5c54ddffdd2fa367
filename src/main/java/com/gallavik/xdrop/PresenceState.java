package com.gallavik.xdrop;

/** The user registry under the name its callers use; every member is UserManager's. */
public final class PresenceState extends UserManager {
    private PresenceState() {
    }
}
