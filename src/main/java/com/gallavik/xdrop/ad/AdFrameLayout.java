/*
 * A FrameLayout subclass that offers the three standard view constructors, so it can be created in
 * code or inflated from XML with attributes and a default style. Detaching from the window is
 * handled entirely by FrameLayout.
 */
package com.gallavik.xdrop.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gallavik.xdrop.EmptyCallback;

public class AdFrameLayout extends FrameLayout {

    public AdFrameLayout(Context context) {
        super(context);
    }

    public AdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdViewCallback(EmptyCallback callback) {
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
