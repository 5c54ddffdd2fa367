/*
 * Lays out adapter rows side by side in a strip, each as wide as the strip is high, and scrolls
 * them sideways with drag and fling gestures; a tap reports the row under it to the item click
 * listener. Gestures and setSelection only change scrollOffset and request a layout. onLayout then
 * takes the rows that were shown into the reuse pool, clamps the offset, and builds just the rows
 * that cover the width, reusing pooled views. scrollOffset, maxScroll and firstPosition are shared
 * by the gestures, the selection and the layout, and only a layout pass brings them into line.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.gallavik.xdrop.ScrollListViewObserver;

import java.util.ArrayList;

/**
 * A horizontal list: rows from a ListAdapter laid out left to right at the view's height,
 * scrolled by dragging or flinging, clicked by a tap. Only the rows on screen are views; rows
 * that scroll off are kept for reuse as convertView.
 */
public class ScrollListView extends AdapterView<ListAdapter> {
    public ListAdapter adapter;
    public boolean dataChanged;
    public int scrollOffset;
    /**
     * Left at Integer.MAX_VALUE until a layout pass works out the real limit, so a scroll before
     * the first layout is clamped only at zero.
     */
    public int maxScroll = Integer.MAX_VALUE;
    public int selectedPosition = INVALID_POSITION;
    /**
     * The position of the leftmost child, which is child 0, so child i shows position
     * firstPosition + i.
     */
    private int firstPosition;
    private final ArrayList<View> recycled = new ArrayList<>();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private ScrollListViewObserver observer;

    public ScrollListView(Context context) {
        this(context, null);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling as soon as a finger touches down; returning true lets the
                // detector go on to report the scroll or fling that follows.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Keeps a parent such as a vertical list from taking over the drag once sideways
                // scrolling has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                // dx is the finger's travel since the last event and is positive when the finger
                // moves left, so adding it moves the content left.
                scrollTo(scrollOffset + (int) dx);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The velocity is negated for the same reason as dx in onScroll, and the fling is
                // limited to 0..maxScroll.
                scroller.fling(scrollOffset, 0, (int) -vx, 0, 0, Math.max(0, maxScroll), 0, 0);
                postOnAnimation(flingStep);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The hit test looks only at x, because every row fills the full height.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = firstPosition + i;
                        OnItemClickListener listener = getOnItemClickListener();
                        if (listener != null) {
                            listener.onItemClick(ScrollListView.this, child, position, adapter.getItemId(position));
                        }
                        // A tap on a row is consumed even when no listener is set.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // Runs once per animation frame until the scroller reports that the fling has ended,
            // and each frame's offset goes through the same clamp as a drag.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX());
                postOnAnimation(this);
            }
        }
    };

    private void scrollTo(int offset) {
        // The new offset takes effect only in the next onLayout, which rebuilds the visible rows
        // from it.
        scrollOffset = Math.max(0, Math.min(offset, maxScroll));
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // The old observer is removed first so that the previous adapter no longer reaches this
        // view.
        if (adapter != null && observer != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            observer = new ScrollListViewObserver(this);
            adapter.registerDataSetObserver(observer);
        }
        reset();
    }

    /** Forgets rows, scroll position and selection; the next layout starts from the first row. */
    public synchronized void reset() {
        scrollOffset = 0;
        firstPosition = 0;
        selectedPosition = INVALID_POSITION;
        // Lifts the limit until the next layout measures it against the new data.
        maxScroll = Integer.MAX_VALUE;
        recycled.clear();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
    }

    @Override
    public View getSelectedView() {
        // Null when the selected row is off screen or nothing is selected, because
        // INVALID_POSITION gives a negative index.
        int index = selectedPosition - firstPosition;
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** Selects position, scrolls it to the middle when possible, and redraws the rows. */
    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        // Uses the row width from the last layout, the view's height, so nothing scrolls before
        // the view has a size.
        int rowWidth = getHeight();
        if (rowWidth > 0 && position >= 0) {
            // Centres the row: with height 100, width 300 and position 4 the offset is 400 - 100 =
            // 300, which puts the row at x 100..200; scrollTo clamps this near either end.
            scrollTo(position * rowWidth - (getWidth() - rowWidth) / 2);
        }
        dataChanged = true;
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Feeds every event to the detector but never intercepts, so the rows still get their
        // touches while the detector sees the down event it needs for a later scroll.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every row that was shown goes into the pool before the rows are rebuilt, so getView can
        // get them back as convertView.
        for (int i = 0; i < getChildCount(); i++) {
            recycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        dataChanged = false;
        int count = adapter == null ? 0 : adapter.getCount();
        int height = bottom - top;
        int width = right - left;
        // Rows are as wide as the strip is high (square thumbnails) unless they measure otherwise.
        int rowWidth = Math.max(1, height);
        // Example with height 100, width 250, 5 rows and scrollOffset 130: maxScroll is 500 - 250
        // = 250 and the offset stays 130.
        maxScroll = Math.max(0, count * rowWidth - width);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        // Continuing the example, firstPosition is 130 / 100 = 1 and x starts at 100 - 130 = -30,
        // so rows 1, 2 and 3 sit at -30, 70 and 170, and the loop stops at 270.
        firstPosition = Math.min(count, scrollOffset / rowWidth);
        int x = firstPosition * rowWidth - scrollOffset;
        for (int position = firstPosition; position < count && x < width; position++) {
            // Pooled views are taken from the end; the pool is never trimmed in these methods, so
            // it keeps what it gathers until reset clears it.
            View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
            View child = adapter.getView(position, convert, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(rowWidth, height);
            }
            // The layout request is suppressed so that adding rows during layout does not start
            // another layout pass.
            addViewInLayout(child, -1, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + rowWidth, height);
            x += rowWidth;
        }
        // The empty view is shown only when the adapter has no rows, and this includes having no
        // adapter.
        View empty = getEmptyView();
        if (empty != null) {
            empty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }
        invalidate();
    }
}
