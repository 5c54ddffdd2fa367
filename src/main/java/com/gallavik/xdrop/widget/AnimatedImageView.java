/*
 * Subclasses ImageView with no behavior of its own; each of its three constructors passes its
 * arguments straight to the matching ImageView constructor.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimatedImageView extends ImageView {
    public AnimatedImageView(Context context) {
        super(context);
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
