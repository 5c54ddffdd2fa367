/*
 * Horizontally scrolling tab bar tied to a ViewPager. setViewPager clears the tabs, installs a
 * TabPageListener and builds one tab view per adapter page inside the single SlidingTabStrip
 * child. The listener then moves the strip's indicator, marks tab views selected and calls
 * scrollToTab so the current tab stays in view. All tabs share one ClickDispatcher. Touch
 * interception is adjusted so parents do not steal drags that begin on the bar.
 */
package com.gallavik.xdrop.content;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gallavik.xdrop.ClickDispatcher;
import com.gallavik.xdrop.DisplayUtils;
import com.gallavik.xdrop.GroupFactory;
import com.gallavik.xdrop.OnSameTabSelectedListener;
import com.gallavik.xdrop.OnTabChangeListener;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.TabInfo;
import com.gallavik.xdrop.TabPagerAdapter;

import java.util.ArrayList;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Fixed at 160dp in the constructor. scrollToTab subtracts it so the target tab lands this far
     * from the left edge; per-tab minimum widths come from the screen width instead.
     */
    public final int tabMinWidth;

    public final int tabHorizontalPadding;
    public final int tabTextSize;
    public final ColorStateList tabTextColors;

    public final SlidingTabStrip tabStrip;

    public ViewPager viewPager;
    public OnTabChangeListener onTabChangeListener;
    public OnSameTabSelectedListener onSameTabSelectedListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        // The density factor converts dp to pixels. At density 2.0, tabMinWidth is 320px,
        // tabHorizontalPadding is 30px and tabTextSize is 32px.
        final float density = context.getResources().getDisplayMetrics().density;
        tabMinWidth = (int) (160 * density);
        tabHorizontalPadding = (int) (15 * density);
        // Stored in pixels and later applied with COMPLEX_UNIT_PX, so it is not scaled a second
        // time.
        tabTextSize = (int) (16 * density);
        this.tabTextColors = context.getResources().getColorStateList(R.color.content_pagers_tab_title_color);

        // HorizontalScrollView allows only one direct child, so every tab view goes into this
        // strip rather than into the layout itself.
        tabStrip = new SlidingTabStrip(context);
        GroupFactory.setBackgroundSafe(tabStrip, R.drawable.content_underline_bg);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Indexes outside the strip are ignored. The target is the tab's left edge plus the offset,
     * minus tabMinWidth except for tab 0 with no offset. Example: left 400px, offset 50px,
     * tabMinWidth 320px gives scrollTo(130). HorizontalScrollView clamps out-of-range values such
     * as negatives to the scrollable bounds.
     */
    public final void scrollToTab(int tabIndex, int positionOffset) {
        final SlidingTabStrip tabStrip = this.tabStrip;
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        final View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild == null) {
            return;
        }

        int targetScrollX = selectedChild.getLeft() + positionOffset;
        if ((tabIndex > 0 || positionOffset > 0)) {
            targetScrollX -= tabMinWidth;
        }

        scrollTo(targetScrollX, 0);
    }

    /**
     * Realigns the bar with the pager's current page each time the view is attached.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            final int mScrollOffset = 0;
            scrollToTab(viewPager.getCurrentItem(), mScrollOffset);
        }
    }

    /**
     * On ACTION_DOWN the parent is told not to intercept, so an enclosing scrolling container
     * cannot take over a gesture that started here. Normal HorizontalScrollView interception still
     * applies.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnSameTabSelectedListener(OnSameTabSelectedListener listener) {
        this.onSameTabSelectedListener = listener;
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.onTabChangeListener = listener;
    }

    /**
     * Tabs are cleared first so repeated calls do not duplicate them; a null pager leaves the
     * strip empty. setOnPageChangeListener holds a single listener, replacing any earlier one. The
     * adapter must be a TabPagerAdapter or the cast throws.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new TabPageListener(this));
            final TabPagerAdapter adapter = (TabPagerAdapter) this.viewPager.getAdapter();
            populateTabStrip(adapter);
        }
    }

    private void populateTabStrip(TabPagerAdapter mAdapter) {
        final SlidingTabStrip tabStrip = this.tabStrip;

        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }

        final int screenWidth = DisplayUtils.getScreenWidth();
        final int stripCount = mAdapter.getCount();

        // Evenly splits the screen between the pages. For example, a 1080px screen with 3 pages
        // gives 360px, so a few short tabs still fill the width.
        int minTabWidth = 0;
        if (stripCount != 0) {
            minTabWidth = (int) (screenWidth / stripCount);
        }

        final ClickDispatcher tabClickListener = new ClickDispatcher(22, this);

        for (int i = 0; i < mAdapter.getCount(); i++) {
            final ArrayList titles = mAdapter.titles;
            // When titles holds fewer entries than the page count, tabInfo is null and the page
            // gets a default tab.
            final TabInfo tabInfo = i >= 0 && i < titles.size() ? (TabInfo) titles.get(i) : null;
            final int layoutResId = tabInfo != null ? tabInfo.getLayoutResId() : 0;

            View tabItemView = null;
            TextView tabItemTitleView = null;
            ImageView tabItemIconView = null;

            // A custom layout is used only for a positive resource id. Title and icon ids are
            // optional, and the layout is inflated unattached because addView attaches it below.
            if (layoutResId > 0) {
                tabItemView = LayoutInflater.from(getContext()).inflate(tabInfo.getLayoutResId(), tabStrip, false);
                int titleViewId = tabInfo.getTitleViewId();
                if (titleViewId > 0) {
                    tabItemTitleView = (TextView) tabItemView.findViewById(tabInfo.getTitleViewId());
                }

                int iconId = tabInfo.getIconViewId();
                if (iconId > 0) {
                    tabItemIconView = (ImageView) tabItemView.findViewById(tabInfo.getIconViewId());
                }
            }

            // Used when there is no TabInfo or its layout id is not positive.
            if (tabItemView == null) {
                tabItemView = createDefaultTabView(getContext());
            }

            // A default tab is itself a TextView, so it doubles as the title view.
            if (tabItemTitleView == null && tabItemView instanceof TextView) {
                tabItemTitleView = (TextView) tabItemView;
            }

            if (tabItemTitleView != null) {
                tabItemTitleView.setText(mAdapter.getPageTitle(i));
                tabItemTitleView.setTextColor(tabTextColors);
                tabItemTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            }

            if (tabItemIconView != null) {
                int iconResId = tabInfo.getIconResId();
                if (iconResId > 0) {
                    GroupFactory.setImageResourceSafe(tabItemIconView, tabInfo.getIconResId());
                }
            }


            tabItemView.setOnClickListener(tabClickListener);
            // measure(0, 0) passes UNSPECIFIED in both dimensions, yielding the tab's natural
            // width to compare with minTabWidth.
            tabItemView.measure(0, 0);
            if (tabItemView.getMeasuredWidth() < minTabWidth) {
                tabItemView.setMinimumWidth(minTabWidth);
            }

            tabStrip.addView(tabItemView);

            // viewPager is non-null here because this method is only reached from setViewPager
            // with a non-null pager.
            if (i == viewPager.getCurrentItem()) {
                setSelected(tabItemView, true);
            }
        }

    }

    private TextView createDefaultTabView(Context context) {
        final TextView mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setSingleLine();
        mTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mTextView.setPadding(tabHorizontalPadding, 0, tabHorizontalPadding, 0);
        return mTextView;
    }

    /**
     * Recurses through child views so selectors on nested views, such as the title and icon inside
     * an inflated tab, switch together.
     */
    private void setSelected(View view, boolean selected) {
        view.setSelected(selected);

        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;

            final int viewGroupChildCount = viewGroup.getChildCount();
            for (int i = 0; i < viewGroupChildCount; i++) {
                setSelected(viewGroup.getChildAt(i), selected);
            }
        }
    }

    /**
     * Gives TabPageListener access to the private setSelected.
     */
    public static void setTabSelected(SlidingTabLayout slidingTabLayout, View selectView, boolean selected) {
        slidingTabLayout.setSelected(selectView, selected);
    }

}
