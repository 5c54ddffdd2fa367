/*
 * A LinearLayout with no behaviour of its own beyond the superclass; its onFinishInflate override
 * only calls super.
 */
package com.gallavik.xdrop.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MainTipsView extends LinearLayout {

    public MainTipsView(Context context) {
        super(context);
    }

    public MainTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
    }
}
