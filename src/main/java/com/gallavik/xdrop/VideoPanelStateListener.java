package com.gallavik.xdrop;

import com.gallavik.player.video.VideoPlayerActivity;

/** The panel listener VideoPlayerActivity gives its player view. */
public class VideoPanelStateListener extends PanelStateHandler {
    public VideoPanelStateListener(VideoPlayerActivity activity) {
        super(activity);
    }
}
