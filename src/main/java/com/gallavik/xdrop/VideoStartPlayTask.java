package com.gallavik.xdrop;

import com.gallavik.player.video.VideoPlayerActivity;

/** Main-thread start of the player screen: plays the selected item at normal speed. */
public class VideoStartPlayTask extends ErrorCallback {

    private final VideoPlayerActivity activity;

    public VideoStartPlayTask(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostExecute(Exception e) {
        if (activity.isFinishing() || activity.selectedItem == null) {
            return;
        }
        activity.playItem(activity.selectedItem, 0);
    }
}
