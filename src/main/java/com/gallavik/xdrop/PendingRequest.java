package com.gallavik.xdrop;

/** A mode a screen asked the service for; removing it puts back the mode the service had before. */
public final class PendingRequest {
    public final int mode;
    public final int previousMode;

    public PendingRequest(int mode, int previousMode) {
        this.mode = mode;
        this.previousMode = previousMode;
    }
}
