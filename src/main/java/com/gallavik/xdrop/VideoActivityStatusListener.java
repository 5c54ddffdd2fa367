package com.gallavik.xdrop;

import com.gallavik.player.video.VideoPlayerActivity;

/** The status listener VideoPlayerActivity gives its player view. */
public class VideoActivityStatusListener extends ActivityPlayListener {
    public VideoActivityStatusListener(VideoPlayerActivity activity) {
        super(activity);
    }
}
