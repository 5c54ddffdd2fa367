/*
 * When its onError callback fires, this builds a labelled "ball" for one item of a receiver dialog
 * and flies it from that item's icon to a target view. The constructor stores the host holder, the
 * on-screen position of the container, the item index and the target's position and view. onError
 * reads the host's per-index locations, views and labels, plus the dialog's items and container.
 * It adds the ball to the container at the icon's position and shakes it briefly. After a 150 ms
 * delay it runs an AnimatorSet that enlarges, shrinks, moves and fades the ball together. The ball
 * layout is handed to RocketAnimListener.
 */
package com.gallavik.xdrop;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.trans.result.TransResultReceiverDialog;

import java.util.ArrayList;

public final class BallFlyAnimator extends ErrorCallback {
   public final ReceiverFooterHolder animationHost;
   public final int[] parentLocation;
   public final int index;
   public final int[] targetLocation;
   public final View targetView;

   public BallFlyAnimator(
      ReceiverFooterHolder animationHost, int[] parentLocation, int index, int[] targetLocation, View targetView) {
      this.animationHost = animationHost;
      this.parentLocation = parentLocation;
      this.index = index;
      this.targetLocation = targetLocation;
      this.targetView = targetView;
   }

   @Override
   public final void onError(Exception error) {
      ReceiverFooterHolder host = this.animationHost;
      int[] location = (int[]) host.locations.get(this.index);
      View sourceView = host.views[this.index];
      int debugFlag = TransResultReceiverDialog.DEBUG;
      TransResultReceiverDialog dialog = host.dialog;
      FrameLayout ballLayout = new FrameLayout(dialog.activity);
      ImageView ballImage = new ImageView(dialog.activity);
      ballImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
      int iconSize = host.iconSize;
      FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(iconSize, iconSize, 17);
      ArrayList items = dialog.items;
      // ContentType ordinals pick the drawable: 0 music, 1 video, 3 picture, 4 app and 7 file. Any
      // other ordinal passes -1 to setImageResourceSafe.
      int ordinal = ((ContentType) items.get(this.index)).ordinal();
      int ballRes;
      if (ordinal != 0) {
         if (ordinal != 1) {
            if (ordinal != 3) {
               if (ordinal != 4) {
                  if (ordinal != 7) {
                     ballRes = -1;
                  } else {
                     ballRes = R.drawable.trans_result_anim_fileball;
                  }
               } else {
                  ballRes = R.drawable.trans_result_anim_appball;
               }
            } else {
               ballRes = R.drawable.trans_result_anim_pictureball;
            }
         } else {
            ballRes = R.drawable.trans_result_anim_videosball;
         }
      } else {
         ballRes = R.drawable.trans_result_anim_musicball;
      }

      ImageUtils.setImageResourceSafe(ballImage, ballRes);
      ballLayout.addView(ballImage, imageParams);
      TextView label = new TextView(dialog.activity);
      Resources resources = dialog.activity.getResources();
      // The label size depends on how many items the dialog has: one item uses textSizeRes[0].
      // textSizeRes therefore needs at least items.size() entries.
      int sizeIndex = items.size() - 1;
      label.setTextSize(0, (float) resources.getDimensionPixelSize(host.textSizeRes[sizeIndex]));
      label.setTextColor(resources.getColor(R.color.white));
      label.setText(host.labels[this.index].getText());
      ballLayout.addView(label, new FrameLayout.LayoutParams(-2, -2, 17));
      int layoutSize = host.iconSize;
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutSize, layoutSize);
      // Subtracting the container's screen position turns the icon's screen position into margins
      // inside the container. For example, icon (300, 900) with parent (0, 200) gives margins 300
      // and 700.
      layoutParams.leftMargin = location[0] - this.parentLocation[0];
      layoutParams.topMargin = location[1] - this.parentLocation[1];
      dialog.container.addView(ballLayout, layoutParams);
      // distance from the ball's centre to the target view's centre
      float deltaX = (float) (this.targetLocation[0] - location[0]) + this.targetView.getWidth() / 2.0F - sourceView.getWidth() / 2.0F;
      float deltaY = (float) (this.targetLocation[1] - location[1]) + this.targetView.getHeight() / 2.0F - sourceView.getHeight() / 2.0F;
      AnimatorSet animatorSet = new AnimatorSet();
      // The ball grows to 1.3 and shrinks to 0.2 over 600 ms while its alpha fades to 0.2.
      // AccelerateInterpolator makes the movement speed up toward the target.
      ObjectAnimator scaleX = ObjectAnimator.ofFloat(ballLayout, "scaleX", new float[]{1.0F, 1.3F, 0.2F});
      scaleX.setDuration(600L);
      ObjectAnimator scaleY = ObjectAnimator.ofFloat(ballLayout, "scaleY", new float[]{1.0F, 1.3F, 0.2F});
      scaleY.setDuration(600L);
      ObjectAnimator translationY = ObjectAnimator.ofFloat(ballLayout, "translationY", new float[]{0.0F, deltaY});
      translationY.setDuration(600L);
      ObjectAnimator translationX = ObjectAnimator.ofFloat(ballLayout, "translationX", new float[]{0.0F, deltaX});
      translationX.setDuration(600L);
      ObjectAnimator alpha = ObjectAnimator.ofFloat(ballLayout, "alpha", new float[]{1.0F, 0.2F});
      alpha.setDuration(600L);
      animatorSet.playTogether(scaleX, scaleY, translationX, translationY, alpha);
      animatorSet.setInterpolator(new AccelerateInterpolator());
      animatorSet.addListener(new RocketAnimListener(host, ballLayout, 3));
      // Rotates between -20 and 20 degrees about the view's centre (type 1 is RELATIVE_TO_SELF,
      // pivot 0.5), reversing each pass. Three repeats give four 30 ms passes, about 120 ms, which
      // ends before the flight starts at 150 ms.
      Animation shake = new RotateAnimation(-20.0F, 20.0F, 1, 0.5F, 1, 0.5F);
      shake.setDuration(30L);
      shake.setRepeatMode(2);
      shake.setRepeatCount(3);
      AnimationSet shakeSet = new AnimationSet(false);
      shakeSet.addAnimation(shake);
      ballLayout.startAnimation(shakeSet);
      DelayedTaskUtils.executeDelayed(new DelayedAnimStarter(animatorSet, 0), 150L);
   }
}
