/*
 * Stacks three centred square images, a background and two rings, with the middle ring turning
 * counter-clockwise and the inner ring clockwise, each full turn taking 1800 ms and repeating. The
 * ring animators go into one AnimatorSet. startAnimation runs it with a hardware layer;
 * stopAnimation cancels and ends it but keeps it for another start. release does the same and then
 * drops the set, so later starts and stops do nothing.
 */
package com.gallavik.xdrop.share.discover.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallavik.xdrop.AnimationBase;
import com.gallavik.xdrop.AnimatorFactory;
import com.gallavik.xdrop.AnimatorSet;
import com.gallavik.xdrop.DensityUtil;
import com.gallavik.xdrop.PropertyHolder;
import com.gallavik.xdrop.ViewUtils;

public final class ScanRadarView extends FrameLayout
{
    public AnimatorSet animatorSet;
    /**
     * Pixel sizes from outermost to innermost, each used as both width and height of one image.
     */
    public int[] radii;

    public ScanRadarView(Context context)
    {
        super(context);
        initViews();
    }

    public ScanRadarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public ScanRadarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews()
    {
        animatorSet = new AnimatorSet();

        if (radii == null)
        {
            // Computed from the smaller screen side, each size smaller than the one before by a
            // dimension resource; e.g. side 1080 with dimensions 100, 150 and 120 gives 980, 830
            // and 710.
            int minLength = Math.min(DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
            radii = new int[3];
            radii[0] = minLength - getContext().getResources().getDimensionPixelSize(2131034372);
            radii[1] = radii[0] - getContext().getResources().getDimensionPixelSize(2131034452);
            radii[2] = radii[1] - getContext().getResources().getDimensionPixelSize(2131034472);
        }

        // Background image (static)
        ImageView backgroundImage = new ImageView(getContext());
        // An image is added only when setBackground reports success, so a failed resource leaves
        // out that layer and, for a ring, its animator.
        if (ViewUtils.setBackground((View) backgroundImage, 2131427334))
        {
            LayoutParams backgroundLayout = new LayoutParams(radii[0], radii[0], Gravity.CENTER);
            addView(backgroundImage, backgroundLayout);
        }

        // Middle ring, rotating counter-clockwise
        if (animatorSet != null)
        {
            backgroundImage = new ImageView(getContext());
            if (ViewUtils.setBackground((View) backgroundImage, 2131427335))
            {
                LayoutParams ringLayout = new LayoutParams(radii[1], radii[1],
                        Gravity.CENTER);
                addView(backgroundImage, ringLayout);
                // Rotation from 360 to 0 turns this ring counter-clockwise; repeatCount -1 makes
                // it repeat without end.
                AnimatorFactory animator = AnimatorFactory.ofPropertyValuesHolder(backgroundImage, new PropertyHolder[]
                {
                        PropertyHolder.ofFloat("rotation", new float[]
                        {
                                360F, 0.0F
                        })
                });
                animator.setDuration(1800L);
                animator.repeatCount = -1;
                animator.setInterpolator(new LinearInterpolator());
                animatorSet.playTogether(new AnimationBase[]{animator});
            }
        }

        // Inner ring, rotating clockwise
        if (animatorSet != null)
        {
            backgroundImage = new ImageView(getContext());
            if (ViewUtils.setBackground((View) backgroundImage, 2131427336))
            {
                LayoutParams innerRingLayout = new LayoutParams(radii[2], radii[2], Gravity.CENTER);
                addView(backgroundImage, innerRingLayout);
                AnimatorFactory animator = AnimatorFactory.ofFloat(backgroundImage, "rotation", new float[]{0.0F, 360F});
                animator.setDuration(1800L);
                animator.repeatCount = -1;
                animator.setInterpolator(new LinearInterpolator());
                animatorSet.playTogether(new AnimationBase[]{animator});
            }
        }
    }

    public void release() {
        if (animatorSet == null) {
            return;
        }
        // Cancel then end stops the rotation; dropping the set afterwards means a released view
        // cannot be started again.
        animatorSet.cancel();
        animatorSet.end();
        animatorSet = null;
        setLayerType(0, null);
    }

    public void startAnimation() {
        if (animatorSet != null && !animatorSet.running) {
            // 2 is LAYER_TYPE_HARDWARE while the rings turn, and stop and release put back 0,
            // LAYER_TYPE_NONE; the running check keeps a second call from restarting a set that is
            // already playing.
            setLayerType(2, null);
            animatorSet.start();
        }
    }

    public void stopAnimation() {
        if (animatorSet == null) {
            return;
        }
        animatorSet.cancel();
        animatorSet.end();
        setLayerType(0, null);
    }

}
