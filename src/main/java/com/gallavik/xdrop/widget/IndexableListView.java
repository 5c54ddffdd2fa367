/*
 * Extends ListView with two overlays drawn over the rows: a fast-scroll index bar with a centred
 * bubble showing the current section, and a pinned section header. The FastScroller object holds
 * the shared state (view size, index bar rect, sections, current section, alpha). onSizeChanged
 * and setAdapter fill that state in, draw reads it, and onTouchEvent offers each touch to it
 * first. The pinned header is measured in onMeasure, placed in onLayout through
 * configureHeaderView, and drawn last in dispatchDraw so it sits above the list's children. The
 * adapter must be a PinnedHeaderAdapter, and configureHeaderView casts it further to
 * PinnedHeaderListAdapter.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.ListEntry;
import com.gallavik.xdrop.ListItemAdapter;
import com.gallavik.xdrop.FastScroller;
import com.gallavik.xdrop.GestureListener;
import com.gallavik.xdrop.PinnedHeaderAdapter;
import com.gallavik.xdrop.PinnedHeaderListAdapter;

public class IndexableListView extends ListView {
    /**
     * Set by setAdapter; configureHeaderView reads its items and asks it to fill in and fade the
     * header view.
     */
    public PinnedHeaderAdapter adapter;
    public GestureDetector gestureDetector;
    /**
     * Exists only while fast scroll is enabled and is set to null when it is disabled, so every
     * use checks for null first.
     */
    public FastScroller fastScroller;
    public boolean fastScrollEnabled = false;
    // header
    public View pinnedHeader;
    public int pinnedHeaderWidth;
    public int pinnedHeaderHeight;
    /**
     * Set by configureHeaderView; dispatchDraw draws the header only while this is true.
     */
    public boolean pinnedHeaderVisible;

    public IndexableListView(Context context) {

        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Reads the platform's own fastScrollEnabled XML attribute, defaulting to false, and
        // passes it to the overridden setter, which builds the custom FastScroller.
        fastScrollEnabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "fastScrollEnabled", false);
        setFastScrollEnabled(fastScrollEnabled);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        fastScrollEnabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "fastScrollEnabled", false);
        setFastScrollEnabled(fastScrollEnabled);
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    /**
     * Does not call super, so the built-in ListView fast scroller is never switched on; enabling
     * reuses an existing FastScroller, and disabling moves it from state 2 to 3 before dropping
     * it.
     */
    @Override
    public final void setFastScrollEnabled(boolean enabled) {

        this.fastScrollEnabled = enabled;

        if (fastScrollEnabled) {
            if (fastScroller == null)
                    fastScroller = new FastScroller(getContext(), this);
        } else {
            if (fastScroller != null) {
                if (fastScroller.state == 2) {
                    fastScroller.setState(3);
                }
                fastScroller = null;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // Rows are drawn first by super.draw, so the index bar and bubble land on top of them;
        // nothing extra is drawn while fastScroller is absent or in state 0.
        super.draw(canvas);

        if (fastScroller == null || fastScroller.state == 0)
            return;

        // bg
        Paint bgPaint = new Paint();
        bgPaint.setColor(0xff000000);
        bgPaint.setAlpha((int) (fastScroller.alphaRate * 0));
        bgPaint.setAntiAlias(true);
        canvas.drawRoundRect(fastScroller.indexBarRect,
                5 * fastScroller.density, 5 * fastScroller.density, bgPaint);

        // text
        if (fastScroller.sections != null && fastScroller.sections.length > 0) {
            // A negative currentSection skips the bubble, while the letters on the index bar are
            // still drawn.
            if (fastScroller.currentSection >= 0) {
                // 气泡
                Paint bubblePaint = new Paint();
                bubblePaint.setColor(0xff000000);
                bubblePaint.setAlpha(96);
                bubblePaint.setAntiAlias(true);
                bubblePaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
                // 气泡上面的文字
                Paint bubbleText = new Paint();
                bubbleText.setColor(0xffffffff);
                bubbleText.setAntiAlias(true);
                bubbleText.setTextSize(fastScroller.scaledDensity * 50);
                float textWidth = bubbleText.measureText(fastScroller.sections[fastScroller.currentSection]);

                // The bubble is a square whose side is the text line height plus previewPadding on
                // each side, centred in the list; e.g. ascent -46, descent 12 and padding 10 give
                // 78, which in a 480x800 list spans x 201..279 and y 361..439.
                float bubbleSize = 2 * fastScroller.previewPadding + bubbleText.descent() - bubbleText.ascent();
                RectF bubble = new RectF(
                        (fastScroller.listViewWidth - bubbleSize) / 2,
                        (fastScroller.listViewHeight - bubbleSize) / 2,
                        (fastScroller.listViewWidth - bubbleSize) / 2 + bubbleSize,
                        (fastScroller.listViewHeight - bubbleSize) / 2 + bubbleSize);
                canvas.drawRoundRect(bubble, 5 * fastScroller.density, 5 * fastScroller.density, bubblePaint);
                // draw letter
                canvas.drawText(fastScroller.sections[fastScroller.currentSection], bubble.left + (bubbleSize - textWidth) / 2 - 1, bubble.top + fastScroller.previewPadding - bubbleText.ascent() + 1, bubbleText);
            }

            // 右侧的字母索引条
            Paint textPaint = new Paint();
            textPaint.setColor(0xff000000);
            textPaint.setAlpha((int) (190 * fastScroller.alphaRate));
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(fastScroller.scaledDensity * 9);

            // The bar height minus the top and bottom margins is split evenly among the sections,
            // which the check above guarantees number at least one; e.g. a 600 px bar, 10 px
            // margin and 29 sections give 20 px rows, and paddingTop centres each text line within
            // its row.
            float sectionHeight = (fastScroller.indexBarRect.height() - 2 * fastScroller.indexBarMargin) / fastScroller.sections.length;
            float paddingTop;

            paddingTop = (sectionHeight - (textPaint.descent() - textPaint.ascent())) / 2;

            for (int i = 0; i < fastScroller.sections.length; i++) {
                // horizontal offset: three quarters of the free width in the index bar
                float paddingLeft = (fastScroller.indexBarWidth - textPaint.measureText(fastScroller.sections[i])) * 3 / 4;
                // drawText takes a baseline, so the row top plus paddingTop has the negative
                // ascent subtracted to push the text down to its baseline.
                canvas.drawText(fastScroller.sections[i], fastScroller.indexBarRect.left + paddingLeft,
                        fastScroller.indexBarRect.top + fastScroller.indexBarMargin + (i * sectionHeight) + paddingTop - textPaint.ascent(), textPaint);
            }
        }
    }

    @Override
    public int getPositionForView(View view) {
        int listPosition = -1;

        try {
            // Exceptions from the framework lookup are reported and -1 is returned, the value
            // ListView uses for a view it cannot place.
            listPosition = super.getPositionForView(view);
        } catch (Exception e) {
            ErrorReporter.report(getContext(), e);
        }

        return listPosition;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A touch the fast scroller consumes ends here, before the gesture detector or list
        // scrolling see it.
        if (fastScrollEnabled && fastScroller != null) {
            if (fastScroller.onTouchEvent(event)) {
                return true;
            }
        }

        // The detector is created on the first touch and then reused; it sees every event the fast
        // scroller did not consume, but its result does not change what this method returns.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
        }

        gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        // Up and cancel are left to ListView; any other action is intercepted when it falls inside
        // the fast scroller's area while that scroller's state is not 0.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return fastScroller != null && fastScroller.contains(ev.getX(), ev.getY())
                    && fastScroller.state != 0 || super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if (fastScroller != null) {

            // Stores the view size used to centre the bubble and rebuilds the index bar rect
            // indexBarMargin in from the right and top edges, indexBarWidth wide, ending 10 dp
            // above the bottom; e.g. width 480, margin 10 and bar width 20 give left 450 and right
            // 470.
            fastScroller.listViewWidth = width;
            fastScroller.listViewHeight = height;

            // 右侧索引的区域.
            fastScroller.indexBarRect = new RectF(width - fastScroller.indexBarMargin - fastScroller.indexBarWidth, fastScroller.indexBarMargin,
                    (width - fastScroller.indexBarMargin), (height - fastScroller.density * 10));
        }
    }

    /**
     * This adapter is necessary!
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must implement PinnedHeaderAdapter, and this cast runs after
        // super.setAdapter has already installed it.
        this.adapter = (PinnedHeaderAdapter) adapter;

        // Sections are cached only when the fast scroller already exists, and getSections must
        // return a String array for this cast to succeed.
        if (fastScroller != null && adapter instanceof SectionIndexer) {

            fastScroller.indexer = (SectionIndexer) adapter;
            fastScroller.sections = (String[]) fastScroller.indexer.getSections();
        }
    }

    // pinned header---------------------------------------------------------------------------------
    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;

        if (pinnedHeader != null) {
            // Fading edges are turned off while a header is set, and requestLayout leads to
            // onMeasure and onLayout sizing and placing it.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (pinnedHeader != null) {
            // The header is placed at the top at its measured size, then configureHeaderView sets
            // its visibility and offset for the first visible row.
            pinnedHeader.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            // The header is measured against the list's own specs, and its size is kept for every
            // later layout call.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = pinnedHeader.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    public void configureHeaderView(int position) {

        if (pinnedHeader == null) {
            return;
        }

        // 0: gone, 1: visible, 2: pushed up by the next section
        int state;
        ListItemAdapter listAdapter = (PinnedHeaderListAdapter) adapter;
        // The header shows only when the adapter holds at least 50 items and the position is
        // non-negative; it is state 2 when the next row has a different section key, otherwise 1,
        // and the last row also counts as 1.
        if (listAdapter.items.size() >= 50 && position >= 0) {
            int next = position + 1;
            if (next < listAdapter.items.size()) {
                ListEntry current = (ListEntry) listAdapter.items.get(position);
                ListEntry following = (ListEntry) listAdapter.items.get(next);
                if (!current.getSectionKey().equals(following.getSectionKey())) {
                    state = 2;
                } else {
                    state = 1;
                }
            } else {
                state = 1;
            }
        } else {
            state = 0;
        }

        switch (state) {
            case 0: {
                pinnedHeaderVisible = false;
                break;
            }

            case 1: {
                ((PinnedHeaderListAdapter) adapter).configureSectionHeaderView(pinnedHeader, position, 0xFF);
                // The header is laid out again only when an earlier push left it offset from the
                // top.
                if (pinnedHeader.getTop() != 0) {
                    pinnedHeader.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
                }
                pinnedHeaderVisible = true;
                break;
            }

            case 2: {
                View firstView = getChildAt(0);
                // With no child view there is nothing to push against, so the header stays at the
                // top at full size.
                if (firstView == null) {
                    if (pinnedHeader.getTop() != 0) {
                        pinnedHeader.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
                    }
                    pinnedHeaderVisible = true;
                    break;
                }
                int bottom = firstView.getBottom();
                int headerHeight = pinnedHeader.getHeight();
                int y;
                int alpha;
                // When the first row's bottom rises above the header height, the header moves up
                // by the overlap and fades in proportion; e.g. height 60 and bottom 45 give y =
                // -15 and alpha = 255 * 45 / 60 = 191.
                if (bottom < headerHeight) {
                    y = (bottom - headerHeight);
                    alpha = 0xFF * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = 0xFF;
                }
                ((PinnedHeaderListAdapter) adapter).configureSectionHeaderView(pinnedHeader, position, alpha);
                if (pinnedHeader.getTop() != y) {
                    pinnedHeader.layout(0, y, pinnedHeaderWidth, pinnedHeaderHeight + y);
                }
                pinnedHeaderVisible = true;
                break;
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            // The header is drawn after the children so it covers them; any Throwable raised while
            // drawing is reported instead of propagating.
            super.dispatchDraw(canvas);
            if (pinnedHeader != null && pinnedHeaderVisible) {
                drawChild(canvas, pinnedHeader, getDrawingTime());
            }
        } catch (Throwable t) {
            ErrorReporter.report(getContext(), t);
        }
    }
}
