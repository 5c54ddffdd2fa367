/*
 * Plays path whatever exception onPostExecute receives, then takes audio focus and switches the
 * button to its pause image.
 */
package com.gallavik.xdrop;

import com.gallavik.player.video.VideoPlayerBaseView;

/** Main-thread step that loads path into the view's controller and plays it. */
public class PlayUrlTask extends ErrorCallback {

    private final VideoPlayerBaseView view;
    private final String path;

    public PlayUrlTask(VideoPlayerBaseView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    public void onPostExecute(Exception e) {
        // play would fail on a null controller, so one is bound first.
        if (view.controller == null) {
            view.bindController();
        }
        view.controller.play(path);
        view.requestAudioFocus();
        view.playButton.setImageResource(R.drawable.video_player_pause_button);
    }
}
