package com.gallavik.xdrop;

import com.gallavik.player.video.VideoPlayerActivity;

/**
 * Main-thread step of a speed choice: the player runs at speedOptions[speedIndex], the speed
 * label shows it and the speed list closes. itemIndex is the item playing when it was chosen;
 * a choice made for another item is dropped.
 */
public class VideoSpeedChangeTask extends ErrorCallback {

    private final VideoPlayerActivity activity;
    private final int speedIndex;
    private final int itemIndex;

    public VideoSpeedChangeTask(VideoPlayerActivity activity, int speedIndex, int itemIndex) {
        this.activity = activity;
        this.speedIndex = speedIndex;
        this.itemIndex = itemIndex;
    }

    @Override
    public void onPostExecute(Exception e) {
        if (activity.isFinishing() || activity.playerView == null || itemIndex != activity.selectedIndex
                || speedIndex < 0 || speedIndex >= activity.speedOptions.length) {
            return;
        }
        float speed = activity.speedOptions[speedIndex];
        activity.playerView.setPlayerSpeed(speed);
        activity.speedLabel.setText(speed + "X");
        ViewUtils.hide(activity.speedList);
    }
}
