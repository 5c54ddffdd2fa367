package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.player.video.VideoPlayerBaseView;

/** Play button of a player view: holds a playing video, plays a held one; the panel then hides after 3 s. */
public class PlayerClickListener implements View.OnClickListener {

    private final VideoPlayerBaseView view;

    public PlayerClickListener(VideoPlayerBaseView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.controller == null) {
            return;
        }
        if (view.isPlaying()) {
            view.stopPlayback();
        } else {
            view.pausePlayback();
        }
        VideoPlayerBaseView.delayHideControls(view);
    }
}
