package com.gallavik.xdrop;

import android.animation.ValueAnimator;

import com.gallavik.xdrop.widget.ArcProgressView;

/**
 * Modes 0 and 1 drive an ArcProgressView; any other mode fades two layers.
 */
public final class ProgressAnimatorListener
 implements ValueAnimator.AnimatorUpdateListener {

 public final Object target;
 public final int mode;

 public ProgressAnimatorListener(int mode, Object target) {
  this.mode = mode;
  this.target = target;
 }

 @Override
 public final void onAnimationUpdate(ValueAnimator va) {
  switch (mode) {
    case 0:
    case 1:
     // ArcProgressView.
     
     int value = Integer.parseInt(va.getAnimatedValue().toString());
     ArcProgressView apv = (ArcProgressView) target;
     apv.setProgress(value);
     return;
    default:
     // Fades both layers with the animated fraction.
     
     float fraction = (float) va.getAnimatedValue();
     // A fraction from 0 to 1 maps to an alpha from 0 to 255. For example, 0.5 gives 127 after
     // truncation.
     int alpha = (int) (255 * fraction);
     AnimatedViews m = (AnimatedViews) target;
     m.primaryLayer.setAlpha(alpha);
     m.secondaryLayer.setAlpha(alpha);
     m.hostView.invalidate();
  }
 }
}
