/*
 * An ImageView subclass that adds no behaviour; its constructors only pass through, so it can be
 * created in code or inflated from XML.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimImageView extends ImageView {

    public AnimImageView(Context context) {
        super(context);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
