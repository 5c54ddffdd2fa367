package com.gallavik.xdrop;

/** Playback status listener of the video player screen. */
public interface VideoPlayStatusListener extends PlayStatusListener {
}
