/*
 * Vertical progress bar built on the stock ProgressBar: drawing is rotated so progress fills
 * bottom to top, and sizes reach the superclass with width and height swapped. Layout direction is
 * forced to left-to-right (0) on API 17 and later so right-to-left locales do not mirror the fill.
 */
package com.gallavik.player.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {
    public VerticalProgressBar(Context context) {
        super(context);
        setLeftToRight();
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLeftToRight();
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLeftToRight();
    }

    @TargetApi(17)
    public final void setLeftToRight() {
        if (Build.VERSION.SDK_INT >= 17) {
            setLayoutDirection(0);
        }
    }

    // Draw the horizontal bar rotated so it fills bottom to top
    @Override
    public synchronized void onDraw(Canvas canvas) {
        // Rotating -90 degrees about the origin puts the drawing above the view; translating by
        // -height along the rotated x axis brings it back inside the bounds.
        canvas.rotate(-90f);
        canvas.translate(-getHeight(), 0f);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Width and height are swapped to match the rotated drawing
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }
}
