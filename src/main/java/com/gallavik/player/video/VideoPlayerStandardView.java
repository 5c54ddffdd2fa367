/*
 * The full player view. Each constructor sets a black background, inflates the player layout and
 * runs initViews, then wires up the loading bar and the lock, back and full-screen buttons.
 * Outside full screen those buttons show and hide with the panel. In full screen, only the
 * full-screen button stays, and its visibility stands in for whether the controls are shown. A
 * change in the video's size can request a new screen orientation unless rotation is locked.
 * Otherwise adjustVideoSize fits the surface to the screen while keeping the video's aspect ratio.
 * Panel visibility changes are reported to panelListener, which must be a PanelStateHandler.
 */
package com.gallavik.player.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gallavik.xdrop.BackClickListener;
import com.gallavik.xdrop.FullScreenClickListener;
import com.gallavik.xdrop.LockClickListener;
import com.gallavik.xdrop.PanelStateHandler;
import com.gallavik.xdrop.PanelStateListener;
import com.gallavik.xdrop.RotateHandler;
import com.gallavik.xdrop.RotateListener;
import com.gallavik.xdrop.VideoInfo;
import com.gallavik.xdrop.ViewUtils;
import com.gallavik.xdrop.R;

public class VideoPlayerStandardView extends VideoPlayerGestureView {
    public ImageView fullScreenButton;
    public ProgressBar loadingBar;
    public View lockButton;
    public View backButton;

    public PanelStateListener panelListener;

    public boolean rotationLocked;

    public View.OnClickListener backClickListener = new BackClickListener(this);

    /**
     * Does nothing until a controller is bound. Entering full screen hides the controls. Leaving
     * it shows them with the auto-hide timer started.
     */
    public static void setFullScreen(VideoPlayerStandardView view, boolean fullScreen) {
        if (view.controller == null) {
            return;
        }
        view.fullScreen = fullScreen;
        if (fullScreen) {
            view.hideControls();
        } else {
            view.toggleControls(false);
        }
        view.fullScreenButton.setVisibility(View.VISIBLE);
        view.fullScreenButton.setImageResource(fullScreen ?
                R.drawable.video_player_fullscreen_exit : R.drawable.video_player_fullscreen);
    }

    public int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public VideoPlayerStandardView(Context context) {
        super(context);
        this.initLayout(context);
    }

    public VideoPlayerStandardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initLayout(context);
    }

    public VideoPlayerStandardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initLayout(context);
    }

    public final void initLayout(Context context) {
        this.setBackgroundColor(0xff000000);
        inflate(context, R.layout.layout_video_player, this);
        this.initViews(context);
        this.loadingBar = (ProgressBar) this.findViewById(R.id.pb_loading_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The lock button is looked up only on API 23 and later, and it stays null on older
            // versions.
            this.lockButton = this.findViewById(R.id.iv_lock_orientation);
            this.lockButton.setOnClickListener(new LockClickListener(this));
        }
        this.backButton = this.findViewById(R.id.iv_back_button);
        this.backButton.setOnClickListener(backClickListener);
        this.fullScreenButton = (ImageView) this.findViewById(R.id.iv_full_screen);
        this.fullScreenButton.setOnClickListener(new FullScreenClickListener(this));
    }

    @Override
    public void updateProgress() {
        // Once progress arrives, the loading bar is hidden and the panel and all three buttons are
        // shown.
        super.updateProgress();
        ViewUtils.hide(this.loadingBar);
        ViewUtils.show(this.controlPanel);
        ViewUtils.show(this.fullScreenButton);
        ViewUtils.show(backButton);
        ViewUtils.show(lockButton);
    }

    @Override
    public boolean isControlsShown() {
        // The panel is hidden in full screen, so the full-screen button's visibility is what
        // counts there.
        if (this.fullScreen) {
            return this.fullScreenButton.getVisibility() == VideoPlayerBaseView.VISIBLE;
        } else {
            return super.isControlsShown();
        }
    }

    @Override
    public void hideControls() {
        // The base method calls the overridden isControlsShown, so in full screen it hides the
        // panel only while the full-screen button is visible.
        super.hideControls();
        ViewUtils.hide(this.lockButton);
        ViewUtils.hide(this.backButton);
        ViewUtils.hide(this.fullScreenButton);
        if (this.panelListener != null) {
            ((PanelStateHandler) this.panelListener).onPanelStateChanged(false);
        }
    }

    @Override
    public void toggleControls(boolean delay) {
        // The controls cannot be toggled while loading is still shown.
        if (loadingBar.getVisibility() == View.VISIBLE) return;

        super.toggleControls(delay);
        if (!this.fullScreen) {
            ViewUtils.show(this.lockButton);
            ViewUtils.show(this.backButton);
            ViewUtils.show(this.fullScreenButton);
            if (this.panelListener != null) {
                ((PanelStateHandler) this.panelListener).onPanelStateChanged(true);
            }
        } else {
            // In full screen, the base toggle leaves the panel alone but still sets up the hide
            // timer. The panel, back and lock buttons are then hidden, and only the full-screen
            // button is shown.
            super.hideControls();
            ViewUtils.hide(this.backButton);
            ViewUtils.hide(this.lockButton);
            ViewUtils.show(this.fullScreenButton);
            if (this.panelListener != null) {
                ((PanelStateHandler) this.panelListener).onPanelStateChanged(false);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Square or taller videos ask for portrait, and wider ones ask for sensor landscape: a
        // 1920 x 1080 video gives landscape.
        int newOrientation = height >= width ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // When the orientation is about to change, resizing is skipped here. Resizing only happens
        // when the orientation stays the same or is locked.
        if (this.orientation != newOrientation && !this.rotationLocked) {
            this.setOrientation(newOrientation);
        } else {
            this.adjustVideoSize(width, height);
        }
    }

    public void resetVideoSize() {
        // Needs a bound controller, and returns without resizing when it has no video info.
        VideoInfo videoInfo = this.controller.videoInfo;
        Point videoSize = videoInfo == null ? null : new Point(videoInfo.width, videoInfo.height);
        if (videoSize == null) {
            return;
        }
        adjustVideoSize(videoSize.x, videoSize.y);
    }

    public final void adjustVideoSize(int videoWidth, int videoHeight) {
        // context must be an Activity, because the requested orientation and the window size are
        // read from it.
        boolean isVertical = ((Activity) context).getRequestedOrientation() ==
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        int width = ((Activity) context).getWindow().getDecorView().getWidth();
        int screenHeight = ((Activity) context).getWindow().getDecorView().getHeight();
        // If the decor view has not yet rotated to match the requested orientation, width and
        // height are swapped so the fit uses the target shape.
        if ((isVertical && width > screenHeight) || (!isVertical && screenHeight > width)) {
            int temp = width;
            width = screenHeight;
            screenHeight = temp;
        }
        // Sizing is skipped while either the view or the video has a zero dimension, for example
        // before layout.
        if ((width * screenHeight != 0) && videoWidth * videoHeight != 0) {

            double viewRatio = width / (double) screenHeight;
            double videoRatio = videoWidth / (double) videoHeight;
            double scale;
            // The dimension that would overflow is shrunk. In a 1080 x 1920 portrait view, a 1920
            // x 1080 video has 0.5625 < 1.78, so the height becomes ceil(1080 / 1.78) = 608, and
            // the surface is 1080 x 608, centred.
            if (viewRatio < videoRatio) {
                scale = Math.ceil(width / videoRatio);
                screenHeight = (int) scale;
            } else {
                scale = Math.ceil(videoRatio * screenHeight);
                width = (int) scale;
            }
            FrameLayout.LayoutParams parameters = new FrameLayout.LayoutParams(width, screenHeight, Gravity.CENTER);
            this.surfaceView.setLayoutParams(parameters);
        }
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
        // The listener must be a RotateHandler. Its activity's title bar and speed view are hidden
        // before the new orientation is requested.
        if (this.rotateListener != null) {
            RotateHandler rotateHandler = (RotateHandler) this.rotateListener;
            ViewUtils.hide(rotateHandler.activity.titleBar);
            ViewUtils.hide(rotateHandler.activity.speedView);
            rotateHandler.activity.setRequestedOrientation(this.orientation);
        }
    }

    public RotateListener rotateListener;

    public void setOnRotateChangedListener(RotateListener listener) {
        this.rotateListener = listener;
    }

    public void setPanelStateChangedListener(PanelStateListener listener) {
        this.panelListener = listener;
    }
}
