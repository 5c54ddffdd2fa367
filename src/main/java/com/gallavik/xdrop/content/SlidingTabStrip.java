/*
 * LinearLayout that holds the tab views and draws an underline indicator beneath the selected one.
 * TabPageListener writes selectedPosition and selectionOffset and then invalidates. onDraw blends
 * the indicator's edges between the selected tab and the next one in proportion to the offset.
 */
package com.gallavik.xdrop.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.gallavik.xdrop.ItemClickListener;
import com.gallavik.xdrop.R;

public class SlidingTabStrip extends LinearLayout {

    public final int indicatorThickness;
    public final Paint indicatorPaint;

    public final ItemClickListener colorizer;

    public int selectedPosition;
    public float selectionOffset;

    public SlidingTabStrip(Context context) {
        super(context, null);
        // ViewGroups skip onDraw by default; without this call the indicator would never be drawn.
        setWillNotDraw(false);
        colorizer = new ItemClickListener(25);
        int selectedIndicatorColor = getContext().getResources().getColor(R.color.common_highlight_textcolor);
        // Holds a single color. onDraw indexes it modulo its length, so every position maps to a
        // valid entry.
        colorizer.data = new int[]{selectedIndicatorColor};

        // At density 2.0, 1.8 × 2 = 3.6 truncates to 3, giving a 4px indicator.
        this.indicatorThickness = 1 + (int) (1.8 * getResources().getDisplayMetrics().density);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final int height = getHeight();

        final int tabViewCount = getChildCount();

        int left = 0;
        int right = 0;

        if (tabViewCount > 0) {
            int selectedTitle = selectedPosition;

            final View selectedTitleView = getChildAt(selectedTitle);
            left = selectedTitleView.getLeft();
            right = selectedTitleView.getRight();

            final int[] colors = (int[]) colorizer.data;
            final int color = colors[selectedTitle % colors.length];

            // Edges are interpolated linearly toward the next tab. With offset 0.25, current left
            // 0 and next left 200, the left edge is 50. The last tab has no next tab, so it is not
            // interpolated.
            if (selectionOffset > 0f && selectedTitle < (tabViewCount - 1)) {
                final View nextTitle = getChildAt(selectedTitle + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            final Paint selectedIndicatorPaint = indicatorPaint;
            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(new RectF(left, height - indicatorThickness, right, height), selectedIndicatorPaint);

        }
    }

}
