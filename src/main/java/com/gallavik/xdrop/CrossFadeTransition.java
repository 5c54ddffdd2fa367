/*
 * Cross-fades an ImageView from the drawable it is showing to a newly loaded one by wrapping both
 * in a TransitionDrawable. The crossFade flag and the duration come from the constructor, either
 * given directly or read from GifView styled attributes.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CrossFadeTransition implements Reader {
    public boolean crossFade;
    /**
     * The default of -1 is passed to startTransition unchanged.
     */
    public final int duration;

    @Override
    public boolean transition(Object resource, TransitionViewAdapter target) {
        Drawable newDrawable = (Drawable)resource;
        ImageViewTarget imageViewAdapter = (ImageViewTarget)target;
        Drawable previousDrawable = ((ImageView) imageViewAdapter.view).getDrawable();
        // If the view has no drawable yet, a transparent ColorDrawable serves as the starting
        // layer, so the transition always has two layers.
        if(previousDrawable == null) {
            previousDrawable = new ColorDrawable(0);
        }

        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{previousDrawable, newDrawable});
        transitionDrawable.setCrossFadeEnabled(this.crossFade);
        transitionDrawable.startTransition(this.duration);
        imageViewAdapter.setDrawable(transitionDrawable);
        return true;
    }

    public CrossFadeTransition() {
        this.crossFade = false;
        this.duration = -1;
    }

    /**
     * Reads freezesAnimation into crossFade and loopCount into duration. When an attribute is
     * absent, the defaults of the no-argument constructor apply.
     */
    public CrossFadeTransition(View gifView, AttributeSet attrs, int defStyle) {
        Context context = gifView.getContext();
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, pl.droidsonroids.gif.R.styleable.GifView, defStyle, 0);
        this.crossFade = styledAttrs.getBoolean(pl.droidsonroids.gif.R.styleable.GifView_freezesAnimation, false);
        this.duration = styledAttrs.getInt(pl.droidsonroids.gif.R.styleable.GifView_loopCount, -1);
        // A TypedArray must be recycled once it has been read. The values above are already copied
        // into fields.
        styledAttrs.recycle();
    }

    public CrossFadeTransition(int duration, boolean crossFade) {
        this.duration = duration;
        this.crossFade = crossFade;
    }
}
