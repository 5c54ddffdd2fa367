package com.gallavik.xdrop;

import com.gallavik.player.video.VideoPlayerActivity;

/** Turns the player screen: its bars are hidden and the activity gets the requested orientation. */
public class RotateHandler implements RotateListener {

    public final VideoPlayerActivity activity;

    public RotateHandler(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRotate(int orientation) {
        ViewUtils.hide(activity.titleBar);
        ViewUtils.hide(activity.speedView);
        activity.setRequestedOrientation(orientation);
    }
}
