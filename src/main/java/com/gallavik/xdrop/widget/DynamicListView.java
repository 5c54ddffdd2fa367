/*
 * ListView that routes touch events through one stored listener before its own handling, and
 * exposes two readings of the vertical scroll position.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DynamicListView extends ListView {

  public DynamicListView(Context context) {
    super(context);
  }

  public DynamicListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public int getScrollOffset() {
    return computeVerticalScrollOffset();
  }

  public int getScrollVertical() {
    View c = getChildAt(0);

    if (c == null) {
      return 0;
    }

    int firstVisiblePosition = getFirstVisiblePosition();
    int top = c.getTop();

    // Assumes every row is as tall as the first visible one; e.g. position 3, height 100, top -40
    // gives 340.
    return -top + firstVisiblePosition * c.getHeight();
  }

  @Override public void setOnTouchListener(View.OnTouchListener l) {
    // Kept here instead of passed to View, so only the two handlers below consult it.
    this.l = l;
  }

  public OnTouchListener l = null;

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean intercept = false;

    if (l != null) {
      // A true result consumes the event and skips the list's own handling.
      intercept = l.onTouch(this, ev);
    }

    if (intercept) {
      return intercept;
    }

    return super.onInterceptTouchEvent(ev);
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    boolean intercept = false;

    if (l != null) {
      intercept = l.onTouch(this, ev);
    }

    if (intercept) {
      return intercept;
    }
    return super.onTouchEvent(ev);
  }
}
