package com.gallavik.xdrop;

/**
 * The set-as-wallpaper flow in progress: the file that HostActivity decodes and applies when the
 * result for request 4372 comes back OK. clear() ends the session whatever the result.
 */
public final class WallpaperSession {
    public static volatile PendingFile pending;

    private WallpaperSession() {
    }

    public static void clear() {
        pending = null;
    }
}
