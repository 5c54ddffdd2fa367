package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.player.video.VideoPlayerActivity;

/** Previous button of the player screen: plays the item before the current one. */
public class VideoPrevClickListener implements View.OnClickListener {

    private final VideoPlayerActivity activity;

    public VideoPrevClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VideoNextClickListener.playAt(activity, activity.selectedIndex - 1);
    }
}
