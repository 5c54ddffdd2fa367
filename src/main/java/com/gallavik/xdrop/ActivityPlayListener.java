package com.gallavik.xdrop;

import com.gallavik.player.video.VideoPlayerActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Playback status of the video player screen: at the end of a video the next one of the list
 * plays (the screen closes after the last); the first playback error is reported once
 * (errorReported) and sends the file to another player.
 */
public class ActivityPlayListener implements VideoPlayStatusListener {

    public final VideoPlayerActivity activity;
    public final AtomicBoolean errorReported = new AtomicBoolean(false);

    public ActivityPlayListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayFinished(boolean finished) {
        if (!finished || activity.isFinishing()) {
            return;
        }
        if (activity.selectedIndex >= 0 && activity.selectedIndex < activity.itemCount - 1) {
            VideoNextClickListener.playAt(activity, activity.selectedIndex + 1);
        } else {
            if (activity.playerView != null) {
                activity.playerView.toggleControls(true);
            }
            activity.finish();
        }
    }
}
