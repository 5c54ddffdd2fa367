package com.gallavik.xdrop;

/** What a PlayerController tells the view that shows its playback. */
public interface PlayerCallback {
    /** Playback started or resumed: refresh the position (and keep refreshing). */
    void updateProgress();

    /** The first frame is about to be drawn: remove any poster. */
    void clearPoster();

    /** A new source was set: progress back to its start. */
    void resetProgress();

    /** The player was reset to idle. */
    void onReset();

    void onPlayCompleted();

    /** Playback of url failed with throwable. */
    void onPlayError(String url, Throwable throwable);
}
