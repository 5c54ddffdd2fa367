/*
 * A TextView that always reports itself as focused, so a marquee ellipsize set on it keeps
 * scrolling even when the view does not actually hold focus.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    // 返回焦点状态
    @Override
    public final boolean isFocused() {
        // 滚动方式
        return true;
    }
}
