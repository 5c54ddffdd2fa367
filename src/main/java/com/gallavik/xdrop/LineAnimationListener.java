/*
 * Spawns streak images for a send animation on each tick of an integer progress animator. Spawning
 * is throttled to one line per 200 ms, and the number of lines on screen is capped according to
 * progress. Each line goes at a random spot across the rocket's width in controller.sendAnimView
 * and slides vertically by rocketOffset in each direction. Its animator events go to a
 * RocketAnimListener.
 */
package com.gallavik.xdrop;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.util.Random;

public final class LineAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public long lastSpawnTime;
    public final TransResultSenderHolder controller;

    public LineAnimationListener(TransResultSenderHolder controller) {
        this.controller = controller;
        lastSpawnTime = 0;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values; a float animator would make this cast throw
        // ClassCastException.
        final int progress = (Integer) animation.getAnimatedValue();
        // Ticks that arrive within 200 ms of the last spawn do nothing, which limits spawning to
        // about five lines per second.
        if (System.currentTimeMillis() - lastSpawnTime <= 200) {
            return;
        }
        lastSpawnTime = System.currentTimeMillis();
        TransResultSenderHolder controller = this.controller;
        int maxLineAnim;
        // The cap depends on progress: 31 to 69 allows 6, 0 to 30 and 70 to 80 allow 3, and 81 and
        // above allow 2.
        if (progress <= 30 || progress >= 70) {
            if (progress > 80) {
                maxLineAnim = 2;
            } else {
                maxLineAnim = 3;
            }
        } else {
            maxLineAnim = 6;
        }
        ViewGroup sendAnimView = controller.sendAnimView;
        // The test is "greater than", so a new line is still added when the count equals the cap;
        // with a cap of 3, up to 4 lines can coexist.
        if (sendAnimView.getChildCount() > maxLineAnim) {
            return;
        }
        FragmentActivity activity = controller.dialog.activity;
        final ImageView iv = new ImageView(activity);
        AppUtils.setImageResourceSafe(iv, R.drawable.trans_result_send_anim_line);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Random r = controller.random;
        // nextInt needs a positive bound, so rocketWidth must be above 0 and rocketOffset at least
        // 4, or this throws IllegalArgumentException.
        lp.leftMargin = controller.startX + r.nextInt(controller.rocketWidth);
        lp.topMargin = r.nextInt(controller.rocketOffset / 4);

        iv.setAlpha(r.nextFloat());

        sendAnimView.addView(iv, lp);
        final long duration;
        // Above 80 the line lasts 1500 ms and 30 to 79 gives 1000 ms. Everything else, including
        // exactly 80, gives 1200 ms.
        if (progress > 80) {
            duration = 1500;
        } else if (progress < 80 && progress >= 30) {
            duration = 1000;
        } else {
            duration = 1200;
        }

        // The line travels from -rocketOffset to +rocketOffset and starts after a random delay of
        // 0 to 29 ms.
        ObjectAnimator oa = ObjectAnimator.ofFloat(iv, "translationY", -controller.rocketOffset, controller.rocketOffset);
        oa.setDuration(duration);
        oa.setStartDelay(r.nextInt(30));
        oa.addListener(new RocketAnimListener(controller, iv, 4));
        oa.start();
    }
}
