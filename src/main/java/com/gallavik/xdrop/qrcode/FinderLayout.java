/*
 * FrameLayout that places two hint texts around the camera framing rectangle from QrCamera. The
 * warning text sits centered just above the frame and the details text centered just below, each
 * margin pixels away. If the camera exists but has no frame yet, both texts are hidden and a
 * FinderRelayoutTask is posted to try again after 100 ms.
 */
package com.gallavik.xdrop.qrcode;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallavik.xdrop.FinderRelayoutTask;
import com.gallavik.xdrop.QrCamera;
import com.gallavik.xdrop.R;

// Lays out the hint texts above and below the scan frame
public class FinderLayout extends FrameLayout {

    /**
     * Vertical gap in pixels between a frame edge and each text, read from a dimension resource in
     * every constructor.
     */
    public int margin = 0;

    public FinderLayout(Context context) {
        super(context);
        loadMargin();
    }

    public FinderLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadMargin();
    }

    public FinderLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        loadMargin();
    }


    public final void loadMargin() {
         margin = getResources()
                .getDimensionPixelSize(2131034429);
    }
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The parent layout runs first so the texts have measured sizes; the manual layout below
        // then overrides their positions.
        super.onLayout(changed, left, top, right, bottom);
        TextView warning = (TextView) findViewById(R.id.warning);
        TextView details = (TextView) findViewById(R.id.transfer_warning_details);
        // Check the camera
        if (QrCamera.instance == null) {
            // With no camera, the texts keep the positions the FrameLayout gave them.
            return;
        }

        Rect finder = QrCamera.instance.getFramingRect();
        if (finder == null) {
            warning.setVisibility(INVISIBLE);
            details.setVisibility(INVISIBLE);
            postDelayed(new FinderRelayoutTask(this), 100L);
        } else {

            finder = QrCamera.instance.getFramingRect();
            int warnWidth = warning.getMeasuredWidth();
            int warnHeight = warning.getMeasuredHeight();
            // Centered horizontally: a width of 1080 and a text width of 400 give left 340. The
            // text's bottom edge ends margin pixels above finder.top.
            int warnLeft = (getMeasuredWidth() - warnWidth) / 2;
            int warnTop = finder.top - margin;

            warning.layout(warnLeft, warnTop - warnHeight, warnLeft + warnWidth, warnTop);

            details.setText(2131559196);
            int detailWidth = details.getMeasuredWidth();
            int detailHeight = details.getMeasuredHeight();
            int detailLeft = (getMeasuredWidth() - detailWidth) / 2;
            // The details text starts margin pixels below finder.bottom and grows downward by its
            // measured height.
            int detailTop = finder.bottom + margin;
            details.layout(detailLeft, detailTop, detailLeft + detailWidth, detailTop + detailHeight);
            details.setVisibility(VISIBLE);
            warning.setVisibility(VISIBLE);
        }

    }
}
