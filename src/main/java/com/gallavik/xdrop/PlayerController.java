package com.gallavik.xdrop;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import org.json.JSONObject;

import java.io.File;

/**
 * One MediaPlayer and its state, driven by a player view. The view's calls are named after its
 * buttons: {@link #pause()} is the pause button's "go on" step (starts or resumes playing) and
 * {@link #stop()} holds playback where it is (MediaPlayer.pause), keeping the position.
 */
public class PlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {

    public MediaPlayer player;
    public volatile PlayerState state = PlayerState.IDLE;
    public PlayerCallback playCallback;
    public MediaPlayer.OnBufferingUpdateListener bufferingListener;
    public MediaPlayer.OnVideoSizeChangedListener sizeChangedListener;
    /** What is loaded: its path as id, name, duration, frame size; null before a source is prepared. */
    public VideoInfo videoInfo;
    /** Source being played. */
    public String url;
    /** Whether playback should start as soon as the source is prepared. */
    public boolean playWhenReady = true;
    /** Last position read or asked for, in ms. */
    public int position;
    private SurfaceHolder display;

    public PlayerController() {
    }

    private MediaPlayer ensurePlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnBufferingUpdateListener(this);
            if (display != null) {
                try {
                    player.setDisplay(display);
                } catch (Exception ignored) {
                    // the surface went away
                }
            }
        }
        return player;
    }

    /** Loads url and starts playing it once prepared. */
    public void play(String url) {
        this.url = url;
        this.position = 0;
        this.playWhenReady = true;
        MediaPlayer mp = ensurePlayer();
        try {
            mp.reset();
            state = PlayerState.IDLE;
            if (playCallback != null) {
                playCallback.onReset();
                playCallback.resetProgress();
            }
            mp.setDataSource(url);
            state = PlayerState.PREPARING;
            mp.prepareAsync();
        } catch (Exception e) {
            state = PlayerState.ERROR;
            if (playCallback != null) {
                playCallback.onPlayError(url, e);
            }
        }
    }

    /** Starts or resumes playing (the player view's "pause button" step). */
    public void pause() {
        if (player == null) {
            return;
        }
        playWhenReady = true;
        if (state == PlayerState.PREPARED || state == PlayerState.PAUSED || state == PlayerState.COMPLETED
                || state == PlayerState.STARTED) {
            try {
                player.start();
                state = PlayerState.STARTED;
                if (playCallback != null) {
                    playCallback.updateProgress();
                }
            } catch (IllegalStateException e) {
                onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /** Holds playback at the current position (MediaPlayer.pause). */
    public void stop() {
        playWhenReady = false;
        if (player != null && state == PlayerState.STARTED) {
            try {
                player.pause();
                position = player.getCurrentPosition();
                state = PlayerState.PAUSED;
            } catch (IllegalStateException ignored) {
                // not in a pausable state
            }
        }
    }

    /** Position to show: the player's own while it plays, the end after completion when seek is true. */
    public int syncPosition(boolean seek) {
        if (seek && state == PlayerState.COMPLETED) {
            position = getDuration();
            return position;
        }
        return getPosition();
    }

    public int getDuration() {
        if (player == null || state == PlayerState.IDLE || state == PlayerState.PREPARING
                || state == PlayerState.ERROR) {
            return 0;
        }
        try {
            return Math.max(0, player.getDuration());
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getPosition() {
        if (player == null || state == PlayerState.IDLE || state == PlayerState.PREPARING
                || state == PlayerState.ERROR) {
            return position;
        }
        try {
            position = player.getCurrentPosition();
        } catch (IllegalStateException ignored) {
            // keep the last one
        }
        return position;
    }

    public void seekTo(int msec) {
        position = msec;
        if (player != null && state != PlayerState.IDLE && state != PlayerState.PREPARING
                && state != PlayerState.ERROR) {
            try {
                player.seekTo(msec);
            } catch (IllegalStateException ignored) {
                // not seekable now
            }
        }
    }

    /** Draws into holder from now on (null detaches the surface). */
    public void setDisplay(SurfaceHolder holder) {
        display = holder != null && holder.getSurface() != null && holder.getSurface().isValid() ? holder : null;
        if (player != null) {
            try {
                player.setDisplay(display);
            } catch (Exception ignored) {
                // surface released meanwhile
            }
        }
    }

    /** Stops and frees the MediaPlayer; the controller can load again later. */
    public void release() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
                // already released
            }
            player = null;
        }
        state = PlayerState.IDLE;
        videoInfo = null;
        display = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = PlayerState.PREPARED;
        videoInfo = describe(mp);
        if (position > 0) {
            seekTo(position);
        }
        if (playCallback != null) {
            playCallback.clearPoster();
        }
        if (playWhenReady) {
            pause();
        }
    }

    private VideoInfo describe(MediaPlayer mp) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", url == null ? "" : url);
            json.put("name", url == null ? "" : new File(url).getName());
            json.put("duration", (long) Math.max(0, mp.getDuration()));
            VideoInfo info = new VideoInfo(json);
            info.path = url;
            info.width = mp.getVideoWidth();
            info.height = mp.getVideoHeight();
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (state == PlayerState.ERROR) {
            return;
        }
        state = PlayerState.COMPLETED;
        if (playCallback != null) {
            playCallback.onPlayCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = PlayerState.ERROR;
        if (playCallback != null) {
            playCallback.onPlayError(url, new IllegalStateException("MediaPlayer error " + what + "/" + extra));
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (videoInfo != null) {
            videoInfo.width = width;
            videoInfo.height = height;
        }
        if (sizeChangedListener != null) {
            sizeChangedListener.onVideoSizeChanged(mp, width, height);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(mp, percent);
        }
    }
}
