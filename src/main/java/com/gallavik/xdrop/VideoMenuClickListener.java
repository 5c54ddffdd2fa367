package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.player.video.VideoPlayerActivity;

/**
 * Buttons of the player screen's bars: the speed label opens or closes the speed list; the
 * playlist button (and the speed bar itself) opens or closes the playlist. Opening one closes
 * the other and holds the panel's auto-hide.
 */
public class VideoMenuClickListener implements View.OnClickListener {

    private final VideoPlayerActivity activity;

    public VideoMenuClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View target;
        View other;
        if (v == activity.speedLabel) {
            target = activity.speedList;
            other = activity.playlistView;
        } else {
            target = activity.playlistView;
            other = activity.speedList;
        }
        if (target == null) {
            return;
        }
        if (target.getVisibility() == View.VISIBLE) {
            ViewUtils.hide(target);
            if (activity.playerView != null) {
                activity.playerView.scheduleHide();
            }
        } else {
            ViewUtils.hide(other);
            ViewUtils.show(target);
            if (activity.playerView != null) {
                activity.playerView.toggleControls(true);
            }
        }
    }
}
