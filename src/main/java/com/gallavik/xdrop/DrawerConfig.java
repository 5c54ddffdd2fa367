package com.gallavik.xdrop;

import android.view.animation.Interpolator;

/**
 * Settings of a CircularDrawer, as ProgressDrawerBuilder collects them: the interpolators of the
 * turning (angle) and of the growing and shrinking (sweep), stroke width, colours (cycled through
 * while spinning), speeds (1 = normal), sweep bounds in degrees and stroke style (1 = round caps).
 */
public final class DrawerConfig {
    public final Interpolator angleInterpolator;
    public final Interpolator sweepInterpolator;
    public final float strokeWidth;
    public final int[] colors;
    public final float sweepSpeed;
    public final float rotationSpeed;
    public final int minSweepAngle;
    public final int maxSweepAngle;
    public final int style;

    public DrawerConfig(Interpolator angleInterpolator, Interpolator sweepInterpolator, float strokeWidth, int[] colors,
                        float sweepSpeed, float rotationSpeed, int minSweepAngle, int maxSweepAngle, int style) {
        this.angleInterpolator = angleInterpolator;
        this.sweepInterpolator = sweepInterpolator;
        this.strokeWidth = strokeWidth;
        this.colors = colors;
        this.sweepSpeed = sweepSpeed;
        this.rotationSpeed = rotationSpeed;
        this.minSweepAngle = minSweepAngle;
        this.maxSweepAngle = maxSweepAngle;
        this.style = style;
    }
}
