/*
 * Loads the frames of an animated GIF one at a time through an image request and hands each
 * finished frame to the registered drawables on the main thread. scheduleNextFrame reads the
 * current frame's delay, advances gifState.frameIndex and starts a request whose target is a
 * FrameResource. onFrameReady takes the result, swaps it in as currentFrame, updates each
 * listener's loop count and calls scheduleNextFrame again. isLoadingFrame keeps one request in
 * flight, isRunning parks a ready frame in pendingFrame, and isDestroyed sends frames straight to
 * the handler for clearing.
 */
package com.gallavik.xdrop;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class GifFrameLoader {

    public final GifFrameDecoder gifState;
    public final PhotoComponent requestManager;
    public final Handler handler;
    public final ArrayList callbacks;

    public ImageRequestBuilder requestBuilder;
    public final BitmapPool bitmapPool;

    public boolean isLoadingFrame;
    public boolean isRunning;
    public boolean isDestroyed;

    public FrameResource currentFrame;

    public FrameResource pendingFrame;

    public Bitmap firstFrame;

    /**
     * Builds the bitmap request sized to width by height with memory caching on, then goes through
     * setFrameTransformation so that firstFrame and the size fields are set before any frame
     * loads.
     */
    public GifFrameLoader(Glide glide, GifFrameDecoder gifState,
                          int width, int height, Bitmap firstFrame) {
        IdentityTransform transformation = IdentityTransform.INSTANCE;
        BitmapPool bitmapPool = glide.bitmapPool;
        ContextWrapper glideContext = glide.glideContext;
        PhotoComponent requestManager = Glide.with(glideContext.getBaseContext());
        ImageRequestBuilder requestBuilder = Glide.with(glideContext.getBaseContext()).asBitmap();
        ImageRequestBuilder sizedRequestBuilder = requestBuilder.apply(
                new SingletonState().diskCacheStrategy(DiskCacheStrategy.DEFAULT)
                        .instance()
                        .memoryCacheable(true)
                        .override(width, height));
        this.callbacks = new ArrayList<>();
        this.requestManager = requestManager;
        // The handler uses the main looper, so clear messages are handled by FrameMessageCallback
        // on the main thread whichever thread posts them.
        Handler handler = new Handler(Looper.getMainLooper(), new FrameMessageCallback(0, this));
        this.bitmapPool = bitmapPool;
        this.handler = handler;
        this.requestBuilder = sizedRequestBuilder;
        this.gifState = gifState;
        setFrameTransformation(transformation, firstFrame);
    }

    /**
     * Applies the transformation on top of the existing requestBuilder, so it holds for every
     * later frame request, and resets width, height and bufferSize from firstFrame. Both arguments
     * must be non-null.
     */
    public final void setFrameTransformation(
            Transformation2 transformation, Bitmap firstFrame) {
        // requireNonNull
        PreferenceStore.requireNonNull(transformation, "Argument must not be null");
        PreferenceStore.requireNonNull(firstFrame, "Argument must not be null");
        this.firstFrame = firstFrame;
        this.requestBuilder =
                this.requestBuilder.apply(new SingletonState().transform(transformation, true));
        bufferSize = CollectionUtils.getBitmapSize(firstFrame);
        width = firstFrame.getWidth();
        height = firstFrame.getHeight();
    }

    /**
     * Frame dimensions and byte size, taken from the latest firstFrame passed to
     * setFrameTransformation.
     */
    public int width;
    public int height;
    public int bufferSize;

    public final void onFrameReady(FrameResource frame) {
        // Cleared first so that the scheduleNextFrame call at the end is allowed to start the next
        // load.
        isLoadingFrame = false;

        if (isDestroyed) {
            handler.obtainMessage(OP_MSG_CLEAR, frame).sendToTarget();
            return;
        }

        // While stopped, the frame is kept rather than dropped, and scheduleNextFrame replays it
        // once running again.
        if (!isRunning) {
            pendingFrame = frame;
            return;
        }

        // A frame with no bitmap skips the swap and the listeners but still triggers the next
        // load.
        if (frame.bitmap != null) {
            if (firstFrame != null) {
                // firstFrame goes back to the pool as soon as the first decoded frame replaces it.
                bitmapPool.put(firstFrame);
                firstFrame = null;
            }
            FrameResource previous = currentFrame;
            currentFrame = frame;

            for (int i = callbacks.size() - 1; i >= 0; i--) {
                GifDrawableHolder loadListener = (GifDrawableHolder) callbacks.get(i);
                Object callback = loadListener.getCallback();
                // Follows Drawable.getCallback outward to the first holder that is not a Drawable.
                // If the chain ends in null there is no host, so the listener is stopped instead
                // of counting loops.
                do {
                    if (!(callback instanceof Drawable))
                        break;
                    callback = ((Drawable) callback).getCallback();
                } while (true);
                if (callback == null) {
                    loadListener.stop();
                    loadListener.invalidateSelf();
                } else {
                    loadListener.invalidateSelf();
                    GifFrameLoader gifFrameLoader = loadListener.state.frameLoader;
                    FrameResource frameResource = gifFrameLoader.currentFrame;
                    final int currentIndex = frameResource != null ? frameResource.index : -1;
                    // A loop counts when the shown frame is the last one; with frameCount 10,
                    // reaching index 9 adds one. A maxLoops of -1 means no limit.
                    if (currentIndex == gifFrameLoader.gifState.header.frameCount - 1) {
                        ++loadListener.loopCounter;
                    }
                    if (loadListener.maxLoops != -1 && loadListener.loopCounter >= loadListener.maxLoops) {
                        loadListener.stop();
                    }
                }
            }

            // The old frame is cleared through the handler only after the listeners have moved to
            // the new one.
            if (previous != null) {
                handler.obtainMessage(OP_MSG_CLEAR, previous).sendToTarget();
            }
        }

        scheduleNextFrame();
    }

    public final void scheduleNextFrame() {
        // Prevents overlapping loads. The call from onFrameReady comes after isLoadingFrame has
        // been cleared there.
        if (!isRunning || isLoadingFrame) {
            return;
        }

        // A frame held while stopped is delivered first; onFrameReady then calls back here to
        // request the following frame.
        if (pendingFrame != null) {
            FrameResource temp = pendingFrame;
            pendingFrame = null;
            onFrameReady(temp);
            return;
        }

        isLoadingFrame = true;
        // Delay of the current frame, taken before the index advances.
        int frameCount = gifState.header.frameCount;
        int index;
        int delay;
        // An index in range takes that frame's delay and an index past the end gives -1. No
        // frames, or a negative index, gives 0.
        if (frameCount > 0 && (index = gifState.frameIndex) >= 0) {
            delay = index < frameCount ? ((GifFrameInfo) gifState.header.frames.get(index)).delay : -1;
        } else {
            delay = 0;
        }
        long targetTime = SystemClock.uptimeMillis() + delay;
        // Wraps around to the start, so index 9 of 10 frames becomes 0.
        int nextIndex = gifState.frameIndex = (gifState.frameIndex + 1) % gifState.header.frameCount;
        // targetTime is when this frame should appear; an uptime of 5000 plus a delay of 100 gives
        // 5100.
        nextFrame = new FrameResource(handler, nextIndex, targetTime);

        // A random signature gives every request its own cache key, so reloading the same gifState
        // yields a newly decoded frame rather than a cached result.
        ImageRequestBuilder frameRequestBuilder = requestBuilder.apply(
                new SingletonState().signature(new SignatureKey(Math.random())))
                .load(gifState);
        frameRequestBuilder.into(
                nextFrame, frameRequestBuilder, CallbackExecutors.DEFAULT);
    }

    public FrameResource nextFrame;              // non-null if loading
    private static final int OP_MSG_CLEAR = 2;
}
