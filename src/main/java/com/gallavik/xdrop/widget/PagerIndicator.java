/*
 * Row of page indicator dots: setTotal inflates one item_indicator view per page, and setPosition
 * colours each item's circle, green_50 for the selected index and green_25 for the rest.
 */
package com.gallavik.xdrop.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ViewUtils;

public class PagerIndicator extends LinearLayout {

    public Context context;
    public int total = 0;

    public PagerIndicator(Context context) {
        super(context);
        this.context = context;
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setPosition(int position) {
        for (int i = 0; i < total; i++) {
            boolean selected = (i == position);
            View item = getChildAt(i);
            // A colour resource id, not a resolved colour value, is passed on to
            // ViewUtils.setColor.
            int color = selected ? R.color.green_50 : R.color.green_25;

            View view = item.findViewById(R.id.circle);
            ViewUtils.setColor(view, color);
        }
    }

    @TargetApi(17)
    public void setTotal(int total) {
        this.total = total;

        // Forces left-to-right layout on API 17 and above, so index 0 stays leftmost even under
        // right-to-left locales.
        if (Build.VERSION.SDK_INT >= 17) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }

        for (int i = 0; i < total; i++) {
            final View item = inflate(context, R.layout.item_indicator, null);
            addView(item);
        }
    }
}
