/*
 * Stops the video view's playback when the audio focus is lost for good or for a while; a duck
 * request, a focus gain or a view that is not playing leaves playback untouched.
 */
package com.gallavik.xdrop;

import android.media.AudioManager;

import com.gallavik.player.video.VideoPlayerBaseView;

/** Holds playback when another app takes the audio focus. */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    private final VideoPlayerBaseView view;

    public AudioFocusListener(VideoPlayerBaseView view) {
        this.view = view;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if ((focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                && view.isPlaying()) {
            view.stopPlayback();
        }
    }
}
