package com.gallavik.xdrop;

import android.app.Activity;
import android.view.View;

import com.gallavik.player.video.VideoPlayerStandardView;

/** Back button of the player: leaves full screen first, else closes the player's screen. */
public class BackClickListener implements View.OnClickListener {

    private final VideoPlayerStandardView view;

    public BackClickListener(VideoPlayerStandardView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.fullScreen) {
            VideoPlayerStandardView.setFullScreen(view, false);
        } else if (view.context instanceof Activity) {
            ((Activity) view.context).finish();
        }
    }
}
