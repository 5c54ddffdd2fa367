/*
 * Draws a square base image and two rings in its centre that grow from their own size to the base
 * size while fading from opaque to transparent, repeating without end, with the second ring
 * starting 800 ms after the first. Both ring animators share one AnimatorSet. startAnimation gives
 * it an 1800 ms duration and runs it with a hardware layer, and stopAnimation cancels and ends it
 * but keeps it. release also drops it, so later starts and stops do nothing.
 */
package com.gallavik.xdrop.share.discover.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallavik.xdrop.AnimationBase;
import com.gallavik.xdrop.AnimatorFactory;
import com.gallavik.xdrop.AnimatorSet;
import com.gallavik.xdrop.DensityUtil;
import com.gallavik.xdrop.FloatPropertyHolder;
import com.gallavik.xdrop.PropertyHolder;
import com.gallavik.xdrop.ViewUtils;

public final class WaveRadarView extends FrameLayout
{
    public AnimatorSet animatorSet;
    /**
     * Factor that takes a ring from ringWidth to size.
     */
    public float scale;
    public int size;
    public int ringWidth;

    public WaveRadarView(Context context)
    {
        super(context);
        initViews();
    }

    public WaveRadarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public WaveRadarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews()
    {
        animatorSet = new AnimatorSet();

        int maxSize = Math.min(DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());

        // Same outer size rule as ScanRadarView: the smaller screen side minus a dimension
        // resource.
        size = maxSize - getContext().getResources().getDimensionPixelSize(2131034372);
        ringWidth = getContext().getResources().getDimensionPixelSize(2131034494);
        // Float division: size 900 and ringWidth 200 give 4.5, so a ring grows to exactly size.
        scale = (float) size / ringWidth;

        // Static base image
        ImageView waveImage = new ImageView(getContext());
        // FIT_XY stretches the base image over its whole size-by-size square whatever its own
        // aspect ratio.
        waveImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added only when setImage reports success; a failed image leaves out that layer and, for
        // the rings, their animator too.
        if (ViewUtils.setImage(waveImage, 2131427338))
        {
            LayoutParams waveLayout = new LayoutParams(size, size, Gravity.CENTER);
            addView(waveImage, waveLayout);
        }

        // Animated ring - first layer
        if (animatorSet != null)
        {
            waveImage = new ImageView(getContext());
            if (ViewUtils.setImage(waveImage, 2131427337))
            {
                LayoutParams ringLayout = new LayoutParams(ringWidth, ringWidth, Gravity.CENTER);
                addView(waveImage, ringLayout);
                // scaleX and scaleY grow together so the ring keeps its shape while alpha drops to
                // 0 over the same run; no duration is set on this animator.
                AnimatorFactory animator = AnimatorFactory.ofPropertyValuesHolder(waveImage, new PropertyHolder[]
                {
                        PropertyHolder.ofFloat("scaleX", new float[]
                        {
                                1.0F, scale
                        }),
                        new FloatPropertyHolder("scaleY", new float[]{1.0F, scale}),
                        new FloatPropertyHolder("alpha", new float[]{1.0F, 0.0F}),
                });
                animator.repeatCount = -1;
                animator.setInterpolator(new LinearInterpolator());
                // A start delay of 0 here and 800 on the second ring offsets the two waves.
                animator.startDelay = 0L;
                animatorSet.playTogether(new AnimationBase[]{animator});
            }
        }

        // Animated ring - second layer (duplicate with delay)
        if (animatorSet != null)
        {
            waveImage = new ImageView(getContext());
            if (ViewUtils.setImage(waveImage, 2131427337))
            {
                LayoutParams ringLayout = new LayoutParams(ringWidth, ringWidth, Gravity.CENTER);
                addView(waveImage, ringLayout);
                AnimatorFactory animator = AnimatorFactory.ofPropertyValuesHolder(waveImage, new PropertyHolder[]
                {
                        PropertyHolder.ofFloat("scaleX", new float[]
                        {
                                1.0F, scale
                        }),
                        new FloatPropertyHolder("scaleY", new float[]{1.0F, scale}),
                        new FloatPropertyHolder("alpha", new float[]{1.0F, 0.0F}),
                });
                animator.repeatCount = -1;
                animator.setInterpolator(new LinearInterpolator());
                animator.startDelay = 800L;
                animatorSet.playTogether(new AnimationBase[]{animator});
            }
        }
    }

    public void release() {
        if (animatorSet == null) {
            return;
        }
        animatorSet.cancel();
        animatorSet.end();
        animatorSet = null;
        setLayerType(0, null);
    }

    public void startAnimation() {
        if (animatorSet != null && !animatorSet.running) {
            // The duration is given to the set each time it starts, not to the ring animators
            // built in initViews.
            setLayerType(2, null);
            animatorSet.setDuration(1800L);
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
