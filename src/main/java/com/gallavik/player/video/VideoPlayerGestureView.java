/*
 * Adds touch gestures and view wiring on top of the surface player. initViews looks up the control
 * panel and its children, registers the noisy-audio receiver, binds the controller and attaches
 * the surface callback. onTouchEvent feeds events to a GestureDetector. handleGesture applies a
 * GestureState while it is in progress, and endGesture finishes it. fillGestureState loads the
 * current volume, brightness, duration and position into a state. Gesture types are numeric: 0 is
 * a tap, 2 volume, 3 brightness and 4 seek, and full screen blocks everything except taps.
 */
package com.gallavik.player.video;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallavik.xdrop.GestureListener;
import com.gallavik.xdrop.GestureState;
import com.gallavik.xdrop.ViewUtils;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.R;

public class VideoPlayerGestureView extends VideoPlayerSurfaceView {
    public GestureDetector gestureDetector;
    public PlayGestureView gestureView;

    /**
     * -1 means the system brightness has not been read yet. After the first read, or after a
     * brightness gesture, the stored value is reused.
     */
    public int savedBrightness = -1;
    /**
     * Events go to the gesture detector only while this is 1. ACTION_DOWN resets it to 1.
     */
    public int touchState = 1;

    public GestureState gestureState;

    public GestureDetector.OnGestureListener gestureListener = new GestureListener(this);

    public VideoPlayerGestureView(Context context) {
        super(context);
    }

    public VideoPlayerGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initViews(Context context) {
        this.context = context;
        // The panel must be found before its children, because those lookups search inside it.
        this.controlPanel = this.findViewById(R.id.layout_control_panel);
        this.durationText = (TextView) controlPanel.findViewById(R.id.txt_duration);
        this.positionText = (TextView) controlPanel.findViewById(R.id.txt_position);
        this.seekBar = (SeekBar) controlPanel.findViewById(R.id.play_progress);
        this.seekBar.setOnSeekBarChangeListener(this.seekListener);
        this.seekBar.setProgress(0);
        this.playButton = (ImageView) controlPanel.findViewById(R.id.txt_play_button);
        this.controlPanel.findViewById(R.id.layout_play_container).setOnClickListener(this.clickListener);
        // The audio manager comes from the application-wide context instead of the context passed
        // in.
        this.audioManager = (AudioManager) AppContext.context.getSystemService(Context.AUDIO_SERVICE);
        try {
            this.context.registerReceiver(this.noisyReceiver, new IntentFilter(AudioManager
                    .ACTION_AUDIO_BECOMING_NOISY));
        } catch (Exception ignored) {
            // ignore
        }
        // The controller is bound before the surface callback is added, because surfaceCreated
        // calls controller.setDisplay without a null check.
        bindController();

        this.surfaceView = (SurfaceView) this.findViewById(R.id.layout_play_surface);
        SurfaceHolder holder = this.surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setKeepScreenOn(true);
        holder.addCallback(this);

        this.gestureView = (PlayGestureView) this.findViewById(R.id.layout_play_gesture);
        this.gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            this.touchState = 1;
            break;
        case MotionEvent.ACTION_UP:
            // gesture types 0 and 1 need no finishing step
            if (this.hasPlayer() && this.gestureState != null &&
                    this.gestureState.type != 0 &&
                    this.gestureState.type != 1) {
                this.endGesture(this.gestureState);
            }
            break;
        }
        // When touchState is not 1, or the detector does not consume the event, it falls through
        // to FrameLayout's own handling.
        if (this.touchState != 1 || !this.gestureDetector.onTouchEvent(event)) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    public void handleGesture(GestureState state) {
        // In full screen, only tap gestures get past this point, and a tap has no case below, so
        // it only hides the controls.
        if (state.type != 0 && this.fullScreen) {
            return;
        }
        if (this.gestureView == null) {
            return;
        }
        this.hideControls();
        switch (state.type) {
        case 2: // volume
            gestureView.adjustVolume(state);
            break;
        case 3: // brightness
            gestureView.adjustBrightness(state);
            break;
        case 4: // seek
            // Playback is stopped while the finger drags. This also cancels progress refreshes, so
            // they do not overwrite the gesture's seek bar position.
            this.stopPlayback();
            gestureView.seekByGesture(state);
            this.seekBar.setProgress(state.seekPosition);
            if (this.controller != null) {
                this.controller.seekTo(state.seekPosition);
            }
            break;
        }
    }

    public boolean hasPlayer() {
        return this.controller != null;
    }

    public void adjustVolume(boolean up) {
        int curr = ViewUtils.getVolume(context);
        int volume = curr + (up ? 1 : -1);
        // The new volume is clamped to between 0 and the maximum, so repeated presses at either
        // end do nothing.
        if (volume > ViewUtils.getMaxVolume(context)) {
            volume = ViewUtils.getMaxVolume(context);
        }
        if (volume < 0) {
            volume = 0;
        }
        ViewUtils.setVolume(context, volume);
        this.hideControls();
        gestureView.sendMessage(0, true);
        // The indicator shows the volume actually set, read back as a percentage: with a maximum
        // of 15, raising 7 to 8 gives 8 / 15 = 0.533, which becomes a progress of 53.
        float value = 1.0f * ViewUtils.getVolume(context) / ViewUtils.getMaxVolume(context);
        if (value > 1.0f) {
            value = 1.0f;
        } else if (value < 0.0f) {
            value = 0;
        }
        int progress = (int) (value * 100);
        gestureView.setVolumeProgress(progress);
    }

    public void fillGestureState(GestureState state) {
        state.maxVolume = ViewUtils.getMaxVolume(context);
        // Brightness is handled on the 0 to 255 scale used by the system setting.
        state.maxBrightness = 255;
        state.duration = this.getDuration();

        state.volume = ViewUtils.getVolume(context);
        state.volumeProgressMax = 100;
        gestureView.setMaxVolumeProgress(state.volumeProgressMax);
        if (savedBrightness == -1) {
            int brightness = 255;
            try {
                // If reading the system setting throws, the default of 255 is cached instead.
                brightness = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
            } catch (Exception ignored) {
                // keep the default brightness
            }
            savedBrightness = brightness;
        }
        state.brightness = savedBrightness;
        // Without a controller, state.position is left at whatever value it already held.
        if (this.controller != null) {
            state.position = this.controller.getPosition();
        }
    }

    public void endGesture(GestureState state) {
        if (state.type != 0 && this.fullScreen) {
            return;
        }
        switch (state.type) {
        case 0: // tap
            // A tap hides a visible panel. Otherwise it shows the panel and starts the
            // three-second auto-hide.
            if (this.isControlsShown()) {
                this.hideControls();
            } else {
                this.toggleControls(false);
            }
            break;
        case 2: // volume
            gestureView.adjustVolume(state);
            break;
        case 3: // brightness
            // The brightness the gesture ends on is kept, so the next fillGestureState starts from
            // it instead of the system setting.
            this.savedBrightness = gestureView.adjustBrightness(state);
            break;
        case 4: // seek
            if (this.controller != null) {
                this.controller.seekTo(state.seekPosition);
            }
            // After the final seek, pausePlayback restarts the progress refresh and asks for audio
            // focus again.
            this.pausePlayback();
            break;
        }
    }
}
