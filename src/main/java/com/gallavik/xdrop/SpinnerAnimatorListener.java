/*
 * Drives a repeating spinner animation. Each repeat completes the current cycle, saves the ring's
 * trim and rotation as the next cycle's starting values, and advances to the next colour. Starting
 * the animation resets the rotation count.
 */
package com.gallavik.xdrop;

import android.animation.Animator;

public final class SpinnerAnimatorListener implements Animator.AnimatorListener {

    public final ProgressDrawable spinner;
    public final Ring ring;

    public SpinnerAnimatorListener(ProgressDrawable spinner1, Ring ring1) {
        spinner = spinner1;
        ring = ring1;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        final ProgressDrawable spinnerObj = spinner;
        final Ring ringObj = ring;

        spinnerObj.applyTransformation(1.0f, ringObj, true);
        ringObj.startingStartTrim = ringObj.startTrim;
        ringObj.startingEndTrim = ringObj.endTrim;
        ringObj.startingRotation = ringObj.rotation;
        // Wraps with modulo, so with three colours, index 2 goes back to 0.
        ringObj.setColorIndex((ringObj.colorIndex + 1) % ringObj.colors.length);

        // A pending finish restarts the animator with a 1332 ms duration and hides the arrow
        // instead of counting a rotation.
        if (spinnerObj.finishing) {
            spinnerObj.finishing = false;
            animation.cancel();
            animation.setDuration(1332);
            animation.start();
            if (ringObj.showArrow) {
                ringObj.showArrow = false;
            }
        } else {
            spinnerObj.rotationCount += 1.0f;
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        spinner.rotationCount = 0.0f;
    }
}
