/*
 * Stops playback on the one video view passed in at construction, when the audio-becoming-noisy
 * broadcast arrives and the view reports it is playing; other intents are ignored.
 */
package com.gallavik.xdrop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.gallavik.player.video.VideoPlayerBaseView;

/** Holds playback when audio is about to become noisy (headphones unplugged). */
public class NoisyReceiver extends BroadcastReceiver {

    private final VideoPlayerBaseView view;

    public NoisyReceiver(VideoPlayerBaseView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked here, so a null intent or any other action leaves playback as it
        // is.
        if (intent != null && AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                && view.isPlaying()) {
            view.stopPlayback();
        }
    }
}
