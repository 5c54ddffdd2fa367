/*
 * Runs a player view's delayed steps on its looper; unknown message codes are ignored.
 */
package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gallavik.player.video.VideoPlayerBaseView;

/** Timer of a player view: message 1 hides the control panel, message 2 refreshes the progress. */
public class PlayHandler extends Handler {

    private final VideoPlayerBaseView view;

    public PlayHandler(VideoPlayerBaseView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            view.hideControls();
            break;
        case 2:
            // Progress is refreshed only while the controller is STARTED; in any other state the
            // view is synced with both flags false, and with no controller nothing happens.
            if (view.controller != null && view.controller.state == PlayerState.STARTED) {
                view.updateProgress();
            } else if (view.controller != null) {
                VideoPlayerBaseView.syncPlayback(view, false, false);
            }
            break;
        default:
            break;
        }
    }
}
