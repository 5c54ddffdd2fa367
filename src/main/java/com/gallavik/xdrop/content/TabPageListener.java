/*
 * Bridges ViewPager events to a SlidingTabLayout. While pages scroll it updates the strip's
 * indicator position and scrolls the bar proportionally. On a page selection it marks exactly the
 * matching tab view as selected. The last scroll state is recorded to decide whether a selection
 * should move the indicator directly.
 */
package com.gallavik.xdrop.content;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class TabPageListener implements ViewPager.OnPageChangeListener {

    public final SlidingTabLayout tabLayout;

    public int scrollState;

    public TabPageListener(SlidingTabLayout layout) {
        tabLayout = layout;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position >= 0 && position < tabLayout.tabStrip.getChildCount()) {
            final SlidingTabStrip tabStrip = tabLayout.tabStrip;
            tabStrip.selectedPosition = position;
            tabStrip.selectionOffset = positionOffset;
            tabStrip.invalidate();

            final View selectedPosition = tabStrip.getChildAt(position);
            // The offset is converted to pixels of the current tab's width: 0.5 on a 300px-wide
            // tab scrolls 150px past it.
            tabLayout.scrollToTab(position, selectedPosition != null ? (int) (positionOffset * selectedPosition.getWidth()) : 0);
        }

    }

    @Override
    public final void onPageSelected(int position) {
        // Applies only while the pager is idle, as for a page change without dragging. During
        // dragging or settling, onPageScrolled already moves the indicator.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            final SlidingTabStrip tabStrip = tabLayout.tabStrip;
            tabStrip.selectedPosition = position;
            tabStrip.selectionOffset = 0.0F;
            tabStrip.invalidate();
            tabLayout.scrollToTab(position, 0);
        }

        final int tabCount = tabLayout.tabStrip.getChildCount();
        // Every tab is updated, so the previously selected tab is cleared as the new one is
        // marked.
        for (int i = 0; i < tabCount; i++) {
            View tabViewAtIndex = tabLayout.tabStrip.getChildAt(i);
            boolean selected = position == i;
            SlidingTabLayout.setTabSelected(tabLayout, tabViewAtIndex, selected);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

}
