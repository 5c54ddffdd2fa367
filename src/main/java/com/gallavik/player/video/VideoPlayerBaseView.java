/*
 * A video player view that keeps the seek bar, the position and duration labels and the play
 * button in step with a PlayerController, and reacts to its buffering, completion and error
 * callbacks. Progress refreshes and panel auto-hide are driven by messages on the main-looper
 * handler, so every path that stops playback or releases the view also clears those messages. The
 * controller is null until bindController runs, and most methods either check for that or expect
 * it to be bound. Audio focus is requested when playback pauses and given up on stop or release,
 * and release detaches the callbacks before handing the controller back to PlayerManager.
 */
package com.gallavik.player.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallavik.xdrop.ActivityPlayListener;
import com.gallavik.xdrop.AudioFocusListener;
import com.gallavik.xdrop.NoisyReceiver;
import com.gallavik.xdrop.PlayHandler;
import com.gallavik.xdrop.PlayStatusListener;
import com.gallavik.xdrop.PlayUrlTask;
import com.gallavik.xdrop.PlayerCallback;
import com.gallavik.xdrop.PlayerClickListener;
import com.gallavik.xdrop.PlayerController;
import com.gallavik.xdrop.PlayerManager;
import com.gallavik.xdrop.PlayerState;
import com.gallavik.xdrop.SeekListener;
import com.gallavik.xdrop.SizeFormatter;
import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.ViewUtils;
import com.gallavik.xdrop.R;

public class VideoPlayerBaseView extends FrameLayout implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener, PlayerCallback {
    public Context context;
    public View controlPanel;
    public TextView durationText;
    public TextView positionText;
    public SeekBar seekBar;
    public ImageView playButton;

    public PlayerController controller;
    public AudioManager audioManager;

    /**
     * Delay in milliseconds between progress refresh messages; updateProgress changes it to suit
     * the clip length.
     */
    public int updateInterval = 500;

    public boolean fullScreen = false;

    public BroadcastReceiver noisyReceiver = new NoisyReceiver(this);

    // message 1 hides the control panel, message 2 refreshes the progress
    public PlayHandler handler = new PlayHandler(this, Looper.getMainLooper());

    public View.OnClickListener clickListener = new PlayerClickListener(this);

    public SeekBar.OnSeekBarChangeListener seekListener = new SeekListener(this);

    public PlayStatusListener statusListener = null;

    /**
     * lastTouchTime and lastTouchView hold the most recent touch that did not count as a double
     * click.
     */
    public long lastTouchTime = 0;
    public View lastTouchView = null;

    /**
     * A second touch on the same view within 300 ms counts as a double click. On a match the
     * stored time is not updated, so the window stays tied to the first touch: touches at 1000,
     * 1200 and 1350 ms give false, true, then false, because 1350 - 1000 is 350.
     */
    public boolean isDoubleClick(View v) {
        long thisTime = System.currentTimeMillis();
        long th = lastTouchTime;
        if (v == lastTouchView && th > 0 && (thisTime - th) < 300) {
            return true;
        }
        lastTouchTime = thisTime;
        lastTouchView = v;
        return false;
    }

    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);

    public VideoPlayerBaseView(Context context) {
        super(context);
    }

    public VideoPlayerBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        PlayerState state = this.controller.state;
        // The seek bar has no usable duration while the controller is idle, preparing or failed,
        // so buffering reports in those states are ignored.
        if (state != PlayerState.IDLE && state != PlayerState.PREPARING &&
                state != PlayerState.ERROR) {
            // Multiplying before dividing keeps the percentage from rounding to zero: a duration
            // of 120000 at 25 percent gives 3000000 / 100 = 30000, which matches the seek bar's
            // units.
            int bufferSize = this.getDuration() * percent / 100;
            this.seekBar.setSecondaryProgress(bufferSize);
        }
    }

    public boolean isPlaying() {
        return this.controller != null && this.controller.state == PlayerState.STARTED;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    public void startPlayback() {
        PlayerManager.getInstance().attach(this.controller);
    }

    /**
     * Keeps the refresh timer running with delay set to true and asks for audio focus. Stop, by
     * contrast, cancels the timer and gives focus back.
     */
    public void pausePlayback() {
        if (this.controller == null) {
            return;
        }
        this.controller.pause();
        this.playButton.setImageResource(R.drawable.video_player_pause_button);
        this.updatePlayback(false, true);
        this.requestAudioFocus();
    }

    public void requestAudioFocus() {
        // Exceptions from the audio service are swallowed, so a failed focus request leaves
        // playback state unchanged.
        try {
            this.audioManager.requestAudioFocus(this.audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception ignored) {
            // ignore
        }
    }

    public void abandonFocus() {
        try {
            this.audioManager.abandonAudioFocus(audioFocusListener);
        } catch (Exception ignored) {
            // ignore
        }
    }

    public void stopPlayback() {
        if (this.controller == null) {
            return;
        }
        this.controller.stop();
        playButton.setImageResource(R.drawable.video_player_play_button);
        this.updatePlayback(false, false);
        this.abandonFocus();
    }

    /**
     * seek is passed through to syncPosition, and its result becomes both the seek bar progress
     * and the position label. delay set to true queues another refresh (message 2) after
     * updateInterval. Set to false, it only cancels a pending refresh.
     */
    public final void updatePlayback(boolean seek, boolean delay) {
        int time = this.controller.syncPosition(seek);
        this.seekBar.setProgress(time);
        this.positionText.setText(SizeFormatter.format(time));
        if (delay) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, updateInterval);
        } else {
            handler.removeMessages(2);
        }
    }

    @Override
    public void updateProgress() {
        int duration = this.controller.getDuration();
        int position = this.controller.getPosition();

        // Shorter clips refresh more often, so the bar moves smoothly. For example, an 8000 ms
        // clip falls in the under-10-second band and refreshes every 200 ms.
        if (duration < 5 * 1000) {
            updateInterval = 100;
        } else if (duration < 10 * 1000) {
            updateInterval = 200;
        } else if (duration < 60 * 1000) {
            updateInterval = 300;
        } else {
            updateInterval = 500;
        }
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        positionText.setText(SizeFormatter.format(position));
        durationText.setText(SizeFormatter.format(duration));
        // Any earlier refresh is removed first, so at most one message 2 is ever pending.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, updateInterval);
    }

    @Override
    public void clearPoster() {
        // do nothing
    }

    @Override
    public void resetProgress() {
        updatePlayback(false, false);
    }

    @Override
    public void onReset() {
        // nothing to do
    }

    @Override
    public void onPlayCompleted() {
        this.playButton.setImageResource(R.drawable.video_player_play_button);
        this.updatePlayback(true, false);
        // statusListener has to be an ActivityPlayListener, or the cast throws.
        if (statusListener != null) {
            ((ActivityPlayListener) statusListener).onPlayFinished(true);
        }
    }

    @Override
    public void onPlayError(String touch, Throwable throwable) {
        playButton.setImageResource(R.drawable.video_player_play_button);
        // Pending progress refreshes are cancelled so that a failed player is not polled again.
        this.handler.removeMessages(2);
        if (statusListener != null) {
            ActivityPlayListener listener = (ActivityPlayListener) statusListener;
            // only the first error is reported
            if (listener.errorReported.compareAndSet(false, true)) {
                VideoPlayerActivity.onPlayError(listener.activity, touch, throwable);
            }
        }
    }

    /**
     * Outside full screen, the panel is made visible. delay set to true cancels any pending hide
     * (message 1) so the panel stays up. Set to false, it restarts a three-second hide timer.
     */
    public void toggleControls(boolean delay) {
        if (!this.fullScreen && this.controlPanel != null) {
            this.showControls();
        }
        if (delay) {
            this.handler.removeMessages(1);
        } else {
            this.handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    public boolean isControlsShown() {
        return this.controlPanel.getVisibility() == View.VISIBLE;
    }

    public void showControls() {
        if (this.isControlsShown()) {
            return;
        }
        ViewUtils.show(this.controlPanel);
        // Both showing and hiding the panel call hideSystemUi when the view sits inside a
        // VideoPlayerActivity.
        if (this.context instanceof VideoPlayerActivity) {
            ((VideoPlayerActivity) this.context).hideSystemUi();
        }
    }

    public void hideControls() {
        if (!this.isControlsShown()) {
            return;
        }
        ViewUtils.hide(this.controlPanel);
        if (this.context instanceof VideoPlayerActivity) {
            ((VideoPlayerActivity) this.context).hideSystemUi();
        }
    }

    public int getDuration() {
        return this.controller == null ? 0 : this.controller.getDuration();
    }

    public int getPlayPosition() {
        return this.controller == null ? 0 : this.controller.getPosition();
    }

    public PlayerState getState() {
        // Returns null rather than a state when no controller is bound.
        return this.controller == null ? null : this.controller.state;
    }

    public void setOnPlayStatusChangedListener(PlayStatusListener listener) {
        this.statusListener = listener;
    }

    public final void scheduleHide() {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * The controller is attached through PlayerManager before a PlayUrlTask is handed to
     * ThreadUtils with the given delay.
     */
    public void playUrl(String path, int delay) {
        this.startPlayback();
        ThreadUtils.execute(new PlayUrlTask(this, path), 0L, delay);
    }

    public void bindController() {
        // An already bound controller is only re-attached. A new one is obtained from
        // PlayerManager and has this view wired in as its play callback, buffering listener and
        // size listener.
        if (this.controller != null) {
            this.startPlayback();
            return;
        }
        this.controller = PlayerManager.getInstance().obtain(true);
        this.controller.playCallback = this;
        this.controller.bufferingListener = this;
        this.controller.sizeChangedListener = this;
    }

    public void release() {
        if (this.controller == null) {
            return;
        }
        // Pending hide and refresh messages are dropped first so that none of them runs against a
        // controller after it has been recycled.
        handler.removeCallbacksAndMessages(null);
        // The callbacks are cleared before recycling, so a controller that PlayerManager hands out
        // again does not call back into this view.
        this.controller.playCallback = null;
        this.controller.bufferingListener = null;
        this.controller.sizeChangedListener = null;
        PlayerManager.getInstance().recycle(this.controller);
        try {
            // Unregistering a receiver that was never registered throws, and registration in
            // initViews can fail silently, so the exception is ignored here.
            context.unregisterReceiver(this.noisyReceiver);
        } catch (Exception ignored) {
            // ignore
        }
        this.abandonFocus();
    }

    /**
     * Static shortcut with the same effect as scheduleHide, for callers holding a view reference.
     */
    public static void delayHideControls(VideoPlayerBaseView view) {
        view.handler.removeMessages(1);
        view.handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Static entry point that forwards to updatePlayback.
     */
    public static void syncPlayback(VideoPlayerBaseView view, boolean seek, boolean delay) {
        view.updatePlayback(seek, delay);
    }
}
