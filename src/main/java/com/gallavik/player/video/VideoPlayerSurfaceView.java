/*
 * Connects the player controller to the SurfaceView's lifecycle. Each surface create, change and
 * destroy passes the holder to controller.setDisplay. On creation, the surface background is set
 * to the video's bitmap when there is one, and clearPoster replaces that background with an empty
 * drawable. Speed changes go through PlaybackParams and only take effect on API 23 and later.
 */
package com.gallavik.player.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallavik.xdrop.VideoInfo;

public class VideoPlayerSurfaceView extends VideoPlayerBaseView implements SurfaceHolder.Callback {
    public SurfaceView surfaceView;

    public VideoPlayerSurfaceView(Context context) {
        super(context);
    }

    public VideoPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void clearPoster() {
        SurfaceView view = this.surfaceView;
        // A BitmapDrawable built from a null bitmap draws nothing, so it replaces the poster.
        Bitmap bitmap = null;
        try {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            }
        } catch (Throwable ignored) {
            // ignore
        }
    }

    public void setPlayerSpeed(float speed) {
        if (this.controller == null) {
            return;
        }
        MediaPlayer player = this.controller.player;
        // Speed is silently left unchanged when there is no player or the API level is below 23.
        // Errors from setPlaybackParams are swallowed as well.
        if (player == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            PlaybackParams params = player.getPlaybackParams();
            params.setSpeed(speed);
            this.controller.player.setPlaybackParams(params);
        } catch (Exception ignored) {
            // ignore
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is handed over before the null check, so the controller must already be
        // bound.
        this.controller.setDisplay(holder);
        if (this.surfaceView == null) {
            return;
        }
        VideoInfo videoInfo = this.controller.videoInfo;
        Bitmap bitmap = videoInfo == null ? null : videoInfo.bitmap;
        // Recycled bitmaps are skipped, because drawing one would fail.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        SurfaceView view = surfaceView;
        try {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            }
        } catch (Throwable ignored) {
            // ignore
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.controller.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Playback stops, cancelling refreshes and giving up audio focus, before the controller is
        // told about the holder.
        this.stopPlayback();
        this.controller.setDisplay(holder);
    }
}
