/*
 * Drives a progress ring animation: each animator frame writes the current value into the ring
 * state, applies it to the drawable and asks the drawable to redraw.
 */
package com.gallavik.xdrop;

import android.animation.ValueAnimator;

public final class AnimatedValueListener implements ValueAnimator.AnimatorUpdateListener {
	public final ProgressRing state;
	public final ProgressDrawable drawable;

	public AnimatedValueListener(ProgressDrawable drawable, ProgressRing state) {
		this.drawable = drawable;
		this.state = state;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {
		float f;
		ProgressRing state;
		ProgressDrawable drawable;

		// The animator must produce Float values, or this cast throws.
		f = (Float) animator.getAnimatedValue();
		drawable = this.drawable;

		state = this.state;
		ProgressDrawable.updateRing(f, state);
		drawable.applyProgress(f, state, false);
		drawable.invalidateSelf();
	}
}
