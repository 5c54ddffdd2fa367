/*
 * Keeps a VideoPlayerBaseView's controls in step with its seek bar. Drags update the position text
 * and touching shows the controls. Releasing seeks the controller, syncs the play state and
 * schedules the controls to hide.
 */
package com.gallavik.xdrop;

import android.widget.SeekBar;

import com.gallavik.player.video.VideoPlayerBaseView;

/** Seek bar of a player view: the panel stays while dragging; on release the video goes there. */
public class SeekListener implements SeekBar.OnSeekBarChangeListener {

    private final VideoPlayerBaseView view;

    public SeekListener(VideoPlayerBaseView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code is skipped, so only the user's drags rewrite the text.
        if (fromUser && view.positionText != null) {
            view.positionText.setText(SizeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        view.toggleControls(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (view.controller != null) {
            view.controller.seekTo(seekBar.getProgress());
            VideoPlayerBaseView.syncPlayback(view, false, view.isPlaying());
        }
        view.scheduleHide();
    }
}
