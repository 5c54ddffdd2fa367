package com.gallavik.xdrop;

import com.gallavik.player.video.VideoPlayerActivity;

/** The rotate listener VideoPlayerActivity gives its player view. */
public class VideoRotateListener extends RotateHandler {
    public VideoRotateListener(VideoPlayerActivity activity) {
        super(activity);
    }
}
