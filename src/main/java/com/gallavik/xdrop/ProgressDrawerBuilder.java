/*
 * Collects stroke width, colors, size and speed scales and sweep-angle limits for a circular
 * progress drawer, taking most of them from app resources. build() packs them, together with the
 * shared interpolator and spinner spec, into a DrawerConfig for a new CircularDrawer. The
 * non-final fields can be changed between construction and build().
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.os.PowerManager;
import android.view.animation.LinearInterpolator;

public final class ProgressDrawerBuilder {
    public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final SpinnerSpec DEFAULT_SPEC = new SpinnerSpec(SpinnerSpec.DEFAULT_VALUES, 0);
    public final PowerManager powerManager;
    public final int strokeStyle;
    public float strokeWidth;
    public int[] colors;
    public float sizeScale;
    public float speedScale;
    public int minSweepAngle;
    public int maxSweepAngle;
    /**
     * Every builder uses the same static spec and interpolator instances.
     */
    public final SpinnerSpec spec = DEFAULT_SPEC;
    public final LinearInterpolator interpolator = LINEAR_INTERPOLATOR;

    public ProgressDrawerBuilder(Context context, boolean disableCircularTransition) {
        this.strokeWidth = context.getResources().getDimension(R.dimen.cpb_default_stroke_width);
        this.sizeScale = 1.0f;
        this.speedScale = 1.0f;

        // With the flag set, a fixed color literal and sweep limits of 20 and 300 replace the
        // resource-defined values.
        if (disableCircularTransition) {
            this.colors = new int[]{0xff0000ff};
            minSweepAngle = 20;
            maxSweepAngle = 300;
        } else {
            this.colors = new int[]{context.getResources().getColor(R.color.cpb_default_color)};
            minSweepAngle = context.getResources().getInteger(R.integer.cpb_default_min_sweep_angle);
            maxSweepAngle = context.getResources().getInteger(R.integer.cpb_default_max_sweep_angle);
        }
        this.strokeStyle = 1;
        // "power" is the Context.POWER_SERVICE name; the resulting PowerManager is handed to the
        // drawer in build().
        this.powerManager = (PowerManager) context.getSystemService("power");
    }

    public CircularDrawer build() {
        return new CircularDrawer(this.powerManager, new DrawerConfig(this.interpolator, this.spec, this.strokeWidth, this.colors, this.sizeScale,
                this.speedScale, this.minSweepAngle, this.maxSweepAngle, this.strokeStyle));
    }

}
