package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.player.video.VideoPlayerStandardView;

/** Full-screen button of the player: switches full screen on and off. */
public class FullScreenClickListener implements View.OnClickListener {

    private final VideoPlayerStandardView view;

    public FullScreenClickListener(VideoPlayerStandardView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        VideoPlayerStandardView.setFullScreen(view, !view.fullScreen);
    }
}
