/*
 * Static helpers that forward nested-scrolling events to a ViewParent unchanged and return its
 * answer; viewParent must be non-null.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.view.ViewParent;

public abstract class NestedScrollCompat {
  /**
   * z tells the parent whether the child consumed the fling.
   */
  public static boolean nestedFling(ViewParent viewParent, View view, float f, float f2, boolean z) {
    return viewParent.onNestedFling(view, f, f2, z);
  }

  public static boolean nestedPreFling(ViewParent viewParent, View view, float f, float f2) {
    return viewParent.onNestedPreFling(view, f, f2);
  }

  /**
   * iArr is the consumed array that the parent writes its consumed x and y into.
   */
  public static void nestedPreScroll(ViewParent viewParent, View view, int i, int i2, int[] iArr) {
    viewParent.onNestedPreScroll(view, i, i2, iArr);
  }

  /**
   * Arguments follow ViewParent.onNestedScroll: consumed dx and dy first, then unconsumed dx and
   * dy.
   */
  public static void nestedScroll(ViewParent viewParent, View view, int i, int i2, int i3, int i4) {
    viewParent.onNestedScroll(view, i, i2, i3, i4);
  }

  public static void nestedScrollAccepted(ViewParent viewParent, View view, View view2, int i) {
    viewParent.onNestedScrollAccepted(view, view2, i);
  }

  public static boolean startNestedScroll(ViewParent viewParent, View view, View view2, int i) {
    return viewParent.onStartNestedScroll(view, view2, i);
  }

  public static void stopNestedScroll(ViewParent viewParent, View view) {
    viewParent.onStopNestedScroll(view);
  }
}
