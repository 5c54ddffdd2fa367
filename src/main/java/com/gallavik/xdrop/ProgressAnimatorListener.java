package com.gallavik.xdrop;

import android.animation.ValueAnimator;

import com.gallavik.xdrop.widget.ArcProgressBar;
import com.gallavik.xdrop.widget.ArcProgressView;

/**
 * Modes 0 and 1 drive an ArcProgressView (or its twin ArcProgressBar); any other mode fades the views of an AnimatedViews.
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
     if (target instanceof ArcProgressBar) {
       ((ArcProgressBar) target).setProgress(value);
       return;
     }
     ArcProgressView apv = (ArcProgressView) target;
     apv.setProgress(value);
     return;
    default:
     // Fades the views together with the animated fraction (0 hidden, 1 shown).
     
     float fraction = (float) va.getAnimatedValue();
     AnimatedViews m = (AnimatedViews) target;
     for (android.view.View v : m.views) {
       v.setAlpha(fraction);
     }
  }
 }
}
