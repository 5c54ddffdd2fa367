package com.gallavik.xdrop;

/** The listener of the share running now (the Jio share screen's session listener), or null. */
public final class AppState {
    public static volatile Object shareListener;

    private AppState() {
    }
}
