package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.player.video.VideoPlayerStandardView;

/** Lock button of the player: keeps (or frees) the screen orientation against the video's shape. */
public class LockClickListener implements View.OnClickListener {

    private final VideoPlayerStandardView view;

    public LockClickListener(VideoPlayerStandardView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.rotationLocked = !view.rotationLocked;
        v.setSelected(view.rotationLocked);
        v.setAlpha(view.rotationLocked ? 1.0f : 0.6f);
        view.scheduleHide();
    }
}
