/*
 * Holds the start angle of a 270-degree arc together with the drawable that paints it.
 * SpinDrawable owns one SpinState and one frame runnable built on that state. start schedules the
 * first frame through the drawable's callback, and stop unschedules it. draw reads the state's
 * angle on every frame.
 */
package com.gallavik.xdrop;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The angle of a spinning arc. Each frame (a DispatchRunnable of type 12) turns it by 50 degrees
 * and schedules the next frame FRAME_DELAY ms later while the drawable runs.
 */
public final class SpinState {
    /**
     * 80 ms per frame gives 12.5 frames per second.
     */
    public static final long FRAME_DELAY = 80L;

    /**
     * Start angle in degrees as given to drawArc, where 0 points right and positive angles turn
     * clockwise.
     */
    public int angle;
    public final SpinDrawable drawable;

    public SpinState(SpinDrawable drawable) {
        this.drawable = drawable;
    }

    /** A 270-degree arc drawn at the state's angle. */
    public static class SpinDrawable extends Drawable implements Animatable {
        /**
         * Built with this drawable, so the state and the drawable refer to each other.
         */
        public final SpinState state = new SpinState(this);
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final DispatchRunnable frame = new DispatchRunnable(12, state);
        /**
         * Keeps start from scheduling a second frame chain while one is already pending.
         */
        public boolean running;
        private final RectF oval = new RectF();

        public SpinDrawable(int color, float strokeWidth) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            // The stroke is centred on the oval's edge, so insetting by half its width keeps it
            // inside the bounds. Example: a stroke of 8 in 100x100 bounds draws on the oval from 4
            // to 96.
            float inset = paint.getStrokeWidth() / 2;
            oval.set(getBounds());
            oval.inset(inset, inset);
            // useCenter false draws an open arc rather than a pie slice.
            canvas.drawArc(oval, state.angle, 270f, false, paint);
        }

        public void refresh() {
            invalidateSelf();
        }

        @Override
        public void start() {
            if (running) return;
            running = true;
            // The first frame comes one delay after start, not at once.
            scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_DELAY);
        }

        @Override
        public void stop() {
            running = false;
            // running is cleared as well, so a later start schedules the chain again.
            unscheduleSelf(frame);
        }

        @Override
        public boolean isRunning() {
            return running;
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
            // Most of the bounds stay transparent around the arc.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
