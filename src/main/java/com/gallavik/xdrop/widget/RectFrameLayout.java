/*
 * FrameLayout whose height is a fixed fraction of its width. onMeasure takes the width from the
 * incoming spec, derives the height as width times ratio, measures the children against those
 * exact sizes, and sets the measured size from the resolved width. A ratio of zero or less falls
 * back to plain FrameLayout measuring.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gallavik.xdrop.R;

public class RectFrameLayout extends FrameLayout {

    /**
     * Every constructor chains to the three-argument one, which replaces this with the rf_ratio
     * attribute, or 0.4 when that attribute is not set.
     */
    public float ratio = 0.5235602f; // default

    public RectFrameLayout(Context context) {
        this(context, null);
    }

    public RectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RectFrame);

        if (typedArray != null) {
            ratio = typedArray.getFloat(R.styleable.RectFrame_rf_ratio, 0.4f);
            typedArray.recycle();
        }
    }

    public void setRatio(float ratio) {
        // Only a changed value triggers a new measure and layout pass.
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The spec mode is ignored and both sizes are made EXACTLY; e.g. a 1080 px width spec with
        // ratio 0.4 gives a 432 px height.
        int heightSize = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio);
        int widthSpecWidth = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        int widthSpecHeight = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

        int maxWidth = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children marked GONE are measured only when getConsiderGoneChildrenWhenMeasuring
            // returns true.
            if (getConsiderGoneChildrenWhenMeasuring() || (child.getVisibility() != GONE)) {
                measureChildWithMargins(child, widthSpecWidth, 0, widthSpecHeight, 0);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            }
        }

        Rect padding = new Rect();
        if (getForeground() != null) {
            getForeground().getPadding(padding);
        }

        int computedWidth = Math.max(
                getPaddingLeft() + maxWidth + getPaddingRight() + padding.left + padding.right,
                getSuggestedMinimumWidth());

        if (getForeground() != null) {
            computedWidth = Math.max(computedWidth, getForeground().getMinimumWidth());
        }

        // Resolved against an EXACTLY spec, so widthSize comes back as the spec width whatever the
        // children measured; the height is then recomputed from it.
        widthSize = resolveSize(computedWidth, widthSpecWidth);

        setMeasuredDimension(widthSize, (int) (widthSize * ratio));
    }
}
