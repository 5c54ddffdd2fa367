/*
 * Sets the paint up once from the config and keeps the ring's drawing box in step with the
 * drawable's bounds. start and stop flip the running flag and start or stop the spinner. draw
 * shows nothing while stopped, a still arc in battery saver, and otherwise whatever the spinner
 * draws with the shared paint.
 */
package com.gallavik.xdrop;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;

/**
 * Indeterminate circular progress drawable: a ring arc that turns and grows and shrinks, drawn and
 * animated by its spinner (RingSpinner). In battery saver mode the arc is drawn still.
 */
public final class CircularDrawer extends Drawable implements Animatable {
    public final RectF bounds = new RectF();
    public final Paint paint = new Paint();
    public final DrawerConfig config;
    public final PowerManager powerManager;
    public final SpinnerDelegate spinner;
    public boolean running;

    public CircularDrawer(PowerManager powerManager, DrawerConfig config) {
        this.powerManager = powerManager;
        this.config = config;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(config.strokeWidth);
        // Config style 1 gives rounded arc ends; any other value gives square ends.
        paint.setStrokeCap(config.style == 1 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        // The ring starts in the first of the configured colours.
        paint.setColor(config.colors[0]);
        this.spinner = new RingSpinner(this, config);
    }

    private boolean powerSaving() {
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    @Override
    public void draw(Canvas canvas) {
        // A stopped drawable draws nothing at all.
        if (!running) return;
        if (powerSaving()) {
            // A still arc of the largest sweep instead of the animation.
            canvas.drawArc(bounds, 0f, config.maxSweepAngle, false, paint);
            return;
        }
        spinner.draw(canvas, paint);
    }

    @Override
    protected void onBoundsChange(Rect b) {
        super.onBoundsChange(b);
        // The stroke is centred on the arc path, so the box is pulled in by half its width plus
        // half a pixel; a stroke of 4 on bounds 0..100 gives a box of 2.5..97.5.
        float inset = config.strokeWidth / 2f + 0.5f;
        bounds.set(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
    }

    @Override
    public void start() {
        // A repeated start does nothing.
        if (running) return;
        running = true;
        // In battery saver at start time the spinner is not started, and draw shows the still arc
        // instead.
        if (!powerSaving()) {
            spinner.start();
        }
        // Requests a redraw so the new running state shows.
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) return;
        running = false;
        // The spinner is stopped whether or not start had started it.
        spinner.stop();
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, since the ring covers only part of its bounds and its alpha can be changed.
        return PixelFormat.TRANSLUCENT;
    }
}
