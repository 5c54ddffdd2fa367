/*
 * Keeps some children of a parent view hidden from index-based callers while they stay attached,
 * by mapping between visible indices and raw child indices. hiddenBits marks hidden positions by
 * raw index and hiddenViews lists the hidden views. attachView and unhideView update both
 * together, and the host callback does the real attaching and hears each entry into and exit from
 * the hidden state. The lookup methods translate through these two structures, so they must stay
 * in step with the host's actual children.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class HiddenViewManager {
  public final RankedBitSet hiddenBits;
  public final ArrayList hiddenViews;
  public final ChildViewCallback host;

  public HiddenViewManager(ChildViewCallback host) {
    this.host = host;
    this.hiddenBits = new RankedBitSet();
    this.hiddenViews = new ArrayList();
  }

  public final void attachView(View view, int i, android.view.ViewGroup.LayoutParams layoutParams, boolean z) {
    int rawIndex;
    ChildViewCallback host2 = this.host;
    // A negative index appends after all raw children; otherwise the visible index is translated
    // first, so hidden children are counted when choosing the raw position.
    if (i < 0) {
      rawIndex = host2.getChildCount();
    } else {
      rawIndex = toRawIndex(i);
    }
    this.hiddenBits.insert(rawIndex, z);
    if (z) {
      this.hiddenViews.add(view);
      host2.onEnteredHiddenState(view);
    }
    host2.attachViewToParent(view, rawIndex, layoutParams);
  }

  public final View getChildAt(int i) {
    int rawIndex = toRawIndex(i);
    return this.host.getChildAt(rawIndex);
  }

  public final int getVisibleChildCount() {
    ChildViewCallback callback = this.host;
    // The count is right only while hiddenViews holds exactly the children whose bits are set.
    return callback.getChildCount() - this.hiddenViews.size();
  }

  // Maps a visible child index to the raw index in the parent, skipping hidden children.
  public final int toRawIndex(int i) {
    if (i < 0) {
      return -1;
    }
    int childCount = this.host.getChildCount();
    int candidate = i;
    // Each pass subtracts the hidden count from candidate to see which visible index it sits at,
    // then jumps ahead by the shortfall. Example: raw children A, hidden H, B with i = 1 resolve
    // to raw 2. An index past the last visible child falls out of the loop as -1.
    while (candidate < childCount) {
      int countBitsBefore = candidate - this.hiddenBits.countBitsBefore(candidate);
      if (countBitsBefore == i) {
        // Hidden children that share this visible count are stepped over, so the first visible one
        // is returned.
        while (this.hiddenBits.get(candidate)) {
          candidate++;
        }
        return candidate;
      }
      candidate += i - countBitsBefore;
    }
    return -1;
  }

  public final int indexOfVisibleChild(View view) {
    int indexOfChild = this.host.indexOfChild(view);
    if (indexOfChild == -1) {
      return -1;
    }
    RankedBitSet bits = this.hiddenBits;
    if (bits.get(indexOfChild)) {
      return -1;
    }
    return indexOfChild - bits.countBitsBefore(indexOfChild);
  }

  public final boolean isHidden(View view) {
    return this.hiddenViews.contains(view);
  }

  public final void unhideView(View view) {
    if (this.hiddenViews.remove(view)) {
      // The bit is cleared at the view's current raw index, so the view must still be in the
      // parent; a view missing from the hidden list changes nothing.
      this.hiddenBits.clearBit(this.host.indexOfChild(view));
      this.host.onLeftHiddenState(view);
    }
  }

  @Override
  public final String toString() {
    return this.hiddenBits.toString() + ", hidden list:" + this.hiddenViews.size();
  }
}
