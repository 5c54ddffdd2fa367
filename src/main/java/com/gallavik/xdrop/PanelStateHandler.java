package com.gallavik.xdrop;

import com.gallavik.player.video.VideoPlayerActivity;

/**
 * Keeps the player screen's title bar and speed bar in step with the player's control panel;
 * hiding the panel also closes the speed list.
 */
public class PanelStateHandler implements PanelStateListener {

    public final VideoPlayerActivity activity;

    public PanelStateHandler(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPanelStateChanged(boolean shown) {
        if (shown) {
            ViewUtils.show(activity.titleBar);
            if (activity.playlistAdapter != null) {
                ViewUtils.show(activity.speedView);
            }
        } else {
            ViewUtils.hide(activity.titleBar);
            ViewUtils.hide(activity.speedView);
            ViewUtils.hide(activity.speedList);
        }
    }
}
