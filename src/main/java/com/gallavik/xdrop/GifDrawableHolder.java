/*
 * Draws the current GIF frame scaled into the drawable's bounds, and joins or leaves the shared
 * frame loader's callbacks as it starts, stops, shows or hides. start and stop record whether the
 * animation is wanted (isStarted), while visibility decides whether it actually runs (isRunning),
 * so a hidden drawable keeps isStarted and resumes when shown again. The first subscriber to an
 * idle loader sets it running and schedules the next frame, and the last one to leave marks it
 * idle. Once isRecycled is set, draw does nothing and starting or changing visibility throws.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * An animated GIF drawable. Its frames come from the shared state's GifFrameLoader: while running
 * it is one of the loader's callbacks, and the loader invalidates it for every new frame and
 * counts loops (loopCounter, stopping at maxLoops unless that is -1).
 */
public final class GifDrawableHolder extends Drawable implements Animatable {
    public final DrawableState state;
    public boolean isRunning;
    public boolean isStarted;
    public boolean isVisible = true;
    public boolean isRecycled;
    public int loopCounter;
    /** How many loops to play; -1 loops forever. */
    public int maxLoops = -1;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GifDrawableHolder(DrawableState state) {
        this.state = state;
    }

    /** The frame on screen: the current decoded frame, or the first frame before one arrives. */
    public Bitmap getCurrentFrame() {
        GifFrameLoader loader = state.frameLoader;
        // Before a decoded frame exists this falls back to firstFrame, which may still be null;
        // draw checks for that.
        return loader.currentFrame != null ? loader.currentFrame.bitmap : loader.firstFrame;
    }

    @Override
    public int getIntrinsicWidth() {
        return state.frameLoader.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return state.frameLoader.height;
    }

    @Override
    public void start() {
        isStarted = true;
        // Resetting loopCounter makes a restarted animation play its loop count from the beginning
        // again.
        loopCounter = 0;
        // A hidden drawable only records that it was started; a later setVisible(true) starts it
        // running.
        if (isVisible) {
            startRunning();
        }
    }

    @Override
    public void stop() {
        isStarted = false;
        stopRunning();
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    private void startRunning() {
        if (isRecycled) {
            throw new IllegalStateException("You cannot start a recycled Drawable");
        }
        // Repeated starts skip subscribing, but invalidateSelf below still runs each time.
        if (!isRunning) {
            isRunning = true;
            GifFrameLoader loader = state.frameLoader;
            if (loader.isDestroyed) {
                throw new IllegalStateException("Cannot subscribe to a cleared frame loader");
            }
            // This keeps the drawable in the callback list at most once.
            if (!loader.callbacks.contains(this)) {
                boolean first = loader.callbacks.isEmpty();
                loader.callbacks.add(this);
                // Only the first subscriber of an idle loader starts scheduling. For example, with
                // two drawables on one state, the first schedules the next frame and the second
                // only joins the list.
                if (first && !loader.isRunning) {
                    loader.isRunning = true;
                    loader.scheduleNextFrame();
                }
            }
        }
        invalidateSelf();
    }

    private void stopRunning() {
        isRunning = false;
        GifFrameLoader loader = state.frameLoader;
        loader.callbacks.remove(this);
        // The loader goes idle only when no subscribers remain, so stopping one of two drawables
        // that share it leaves the other animating.
        if (loader.callbacks.isEmpty()) {
            loader.isRunning = false;
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (isRecycled) {
            throw new IllegalStateException("Cannot change the visibility of a recycled resource.");
        }
        isVisible = visible;
        // Hiding stops the drawable running but keeps isStarted, so showing it again resumes only
        // if start was called.
        if (!visible) {
            stopRunning();
        } else if (isStarted) {
            startRunning();
        }
        return super.setVisible(visible, restart);
    }

    @Override
    public void draw(Canvas canvas) {
        if (isRecycled) {
            return;
        }
        Bitmap frame = getCurrentFrame();
        if (frame != null) {
            // A null source rect draws the whole bitmap, scaled into the bounds; the paint's
            // filter flag smooths that scaling.
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
