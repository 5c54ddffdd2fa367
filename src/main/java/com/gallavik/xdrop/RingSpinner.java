/*
 * Draws an indeterminate ring spinner as one arc, whose position comes from fromAngle, toAngle and
 * sweepAngle. Four ValueAnimators drive the spin, the sweep growth, the shrink and the fade, and
 * each one reports frames through a RingUpdateListener tagged with its own code. The sweep and
 * shrink animators also carry RingAnimatorListeners. start runs the rotation and the growing
 * sweep, and stop cancels all four animators.
 */
package com.gallavik.xdrop;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public final class RingSpinner implements SpinnerDelegate {
    public static final ArgbEvaluator ARGB_EVALUATOR = new ArgbEvaluator();
    public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    public final ValueAnimator alphaAnimator;
    public int color;
    public int colorIndex;
    public int[] colors;
    public final CircularDrawer drawer;
    public float fromAngle = 0f;
    public final int maxSize;
    public final int minSize;
    public final ValueAnimator rotateAnimator;
    public boolean running;
    public final ValueAnimator shrinkAnimator;
    public final ValueAnimator sweepAnimator;
    public float sweepAngle;
    public float sweepScale = 1.0f;
    public float toAngle = 0f;
    public boolean reversed;

    public RingSpinner(CircularDrawer circularDrawer, DrawerConfig drawerConfig) {
        drawer = circularDrawer;
        Interpolator interpolator = drawerConfig.sweepInterpolator;
        colorIndex = 0;
        int[] colorArray = drawerConfig.colors;
        colors = colorArray;
        // The palette must hold at least one colour, since the first entry is read without a
        // length check.
        color = colorArray[0];
        minSize = drawerConfig.minSweepAngle;
        maxSize = drawerConfig.maxSweepAngle;

        this.rotateAnimator = ValueAnimator.ofFloat(0.0F, 360.0F);
        this.rotateAnimator.setInterpolator(drawerConfig.angleInterpolator);
        // The duration shrinks as the speed rises: a rotationSpeed of 1 gives 2000 ms per turn and
        // 2 gives 1000 ms. The sweep and shrink animators use 600 ms divided by sweepSpeed in the
        // same way.
        this.rotateAnimator.setDuration((long) (2000.0F / drawerConfig.rotationSpeed));
        this.rotateAnimator.addUpdateListener(new RingUpdateListener(this, 0));
        // A repeat count of -1 keeps the rotation restarting until it is cancelled.
        this.rotateAnimator.setRepeatCount(-1);
        this.rotateAnimator.setRepeatMode(ValueAnimator.RESTART);

        this.sweepAnimator = ValueAnimator.ofFloat((float) minSize, (float) maxSize);
        this.sweepAnimator.setInterpolator(interpolator);
        this.sweepAnimator.setDuration((long) (600.0F / drawerConfig.sweepSpeed));
        this.sweepAnimator.addUpdateListener(new RingUpdateListener(this, 1));
        this.sweepAnimator.addListener(new RingAnimatorListener(this, 0));

        this.shrinkAnimator = ValueAnimator.ofFloat((float) maxSize, (float) minSize);
        this.shrinkAnimator.setInterpolator(interpolator);
        this.shrinkAnimator.setDuration((long) (600.0F / drawerConfig.sweepSpeed));
        this.shrinkAnimator.addUpdateListener(new RingUpdateListener(this, 2));
        this.shrinkAnimator.addListener(new RingAnimatorListener(this, 1));

        // The fade runs linearly from 1 to 0 over 200 ms.
        this.alphaAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
        this.alphaAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        this.alphaAnimator.setDuration(200L);
        this.alphaAnimator.addUpdateListener(new RingUpdateListener(this, 3));
    }

    @Override
    public final void setColor(int color) {
        // A single colour replaces the whole palette and is applied to the drawer's paint at once.
        this.colors = new int[]{color};
        this.color = color;
        this.drawer.paint.setColor(color);
    }

    @Override
    public final void draw(Canvas canvas, Paint paint) {
        float sweepAngle;
        float angleDiff = this.toAngle - this.fromAngle;
        float sweep = this.sweepAngle;
        // When not reversed, the start is moved back by the sweep. For example, toAngle 100,
        // fromAngle 0 and sweep 30 give (100 + 330) % 360 = 70, so the arc spans 70 to 100.
        if (!this.reversed) {
            sweepAngle = angleDiff + (360.0f - sweep);
        } else {
            sweepAngle = angleDiff;
        }
        sweepAngle = sweepAngle % 360.0f;
        // A scale below 1 shortens the arc from its start while keeping its end. With a scale of
        // 0.5 on that 30-degree arc, the sweep becomes 15 and the start (30 - 15 + 70) % 360 = 85,
        // so the arc still ends at 100.
        if (this.sweepScale < 1.0f) {
            float scaledSweep = this.sweepScale * sweep;
            sweepAngle = (sweep - scaledSweep + sweepAngle) % 360.0f;
            sweep = scaledSweep;
        }
        canvas.drawArc(this.drawer.bounds, sweepAngle, sweep, false, paint);
    }

    @Override
    public final void start() {
        // The fade is cancelled and the scale reset to full, so a restart shows a whole, fully
        // coloured arc.
        this.alphaAnimator.cancel();
        this.running = true;
        this.sweepScale = 1.0f;
        this.drawer.paint.setColor(this.color);
        this.rotateAnimator.start();
        this.sweepAnimator.start();
    }

    @Override
    public final void stop() {
        this.rotateAnimator.cancel();
        this.sweepAnimator.cancel();
        this.shrinkAnimator.cancel();
        this.alphaAnimator.cancel();
    }
}
