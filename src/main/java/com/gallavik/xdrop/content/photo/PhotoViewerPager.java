/*
 * Pager whose children are measured as if the page margin were not part of its width.
 */
package com.gallavik.xdrop.content.photo;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class PhotoViewerPager extends ViewPager {

    // Subtracts the page margin from the reported width
    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // With a width of 1080 and a margin of 20, the pager lays out at 1060; the old width is
        // reduced the same way, and the height is passed through unchanged.
        super.onSizeChanged(width - getPageMargin(), height, oldWidth - getPageMargin(), oldHeight);
    }

    public PhotoViewerPager(Context context) {
        super(context);
    }

    public PhotoViewerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
