package com.gallavik.xdrop;

/** Told when a player view's playback ends (finished true when it ran to the end). */
public interface PlayStatusListener {
    void onPlayFinished(boolean finished);
}
