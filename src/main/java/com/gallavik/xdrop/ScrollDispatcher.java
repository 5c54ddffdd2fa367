/*
 * Routes list scroll callbacks to one of three targets chosen by kind: 0 is a PinnedExpandView, 1
 * is a SearchView, and anything else is a TransFragment. The pinned view has its own listener
 * called first, then keeps its pinned group and child in step with the first visible row. The
 * search view hides the soft keyboard once the user starts dragging. The fragment counts section
 * items below the visible groups to show or hide a tip.
 */
package com.gallavik.xdrop;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gallavik.xdrop.content.search.SearchView;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;
import com.gallavik.xdrop.widget.PinnedExpandView;

public final class ScrollDispatcher implements AbsListView.OnScrollListener {
  /**
   * Decides how target is cast in both callbacks, so it must match the target's actual type.
   */
  public final int kind;

  public final Object target;

  public ScrollDispatcher(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState) {
    switch (this.kind) {
        case 0:
            PinnedExpandView pinnedView = (PinnedExpandView) this.target;
            if (pinnedView.scrollListener != null)
                pinnedView.scrollListener.onScrollStateChanged(view, scrollState);
            // The view's own listener sees the state first, and the helper reacts afterwards.
            pinnedView.helper.onScrollState(scrollState);
            break;
        case 1:
            SearchView searchView = (SearchView) this.target;
            // State 1 is SCROLL_STATE_TOUCH_SCROLL, so the keyboard closes as soon as a finger
            // drags the list.
            if (scrollState == 1)
                AppUtils.toggleSoftInput(searchView.searchEdit, false);
            break;
        // Only reads the adapter, which throws a NullPointerException if the fragment has none.
        default:
            ((TransFragment) this.target).adapter.getClass();
            break;
    }
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    switch (this.kind) {
        case 0:
            PinnedExpandView pinnedView = (PinnedExpandView) this.target;
            if (pinnedView.scrollListener != null)
                pinnedView.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Turns the flat first visible row into a packed group/child position so the pinned
            // header matches the row on top.
            long packedPosition = pinnedView.listView.getExpandableListPosition(firstVisibleItem);
            pinnedView.selectGroupChild(ExpandableListView.getPackedPositionGroup(packedPosition),
                ExpandableListView.getPackedPositionChild(packedPosition), false);
            break;
        case 1:
            break;
        default:
            TransFragment fragment = (TransFragment) this.target;
            // Example: with 10 groups and group 6 last visible, groups 7 to 9 are checked, and two
            // SectionItem groups among them give sectionCount 2.
            int position = fragment.expandListView.getLastVisibleGroupPosition();
            int groupCount = fragment.adapter.model.getGroupCount();
            int sectionCount = 0;
            // Count the sections below the last visible group
            while (position + 1 < groupCount) {
                position++;
                if (fragment.adapter.model.getGroup(position) instanceof SectionItem) {
                    sectionCount++;
                }
            }
            // Without a root view no tip can be updated, so the count is discarded.
            View rootView = fragment.getView();
            if (rootView == null) {
                return;
            }
            // When sections lie below, loading is cleared. The tip text changes only if the count
            // is smaller than the stored retryCount, which then takes the new count.
            if (sectionCount > 0) {
                fragment.loading = false;
                if (sectionCount < fragment.retryCount) {
                    ((TextView)rootView.findViewById(R.id.tips)).setText(fragment.getString(R.string.share_session_new_transmission, sectionCount));
                    fragment.retryCount = sectionCount;
                }
            } else {
                // With no sections below, loading is set. A visible tip is hidden and retryCount
                // reset to 0; an already hidden tip leaves retryCount as it was.
                fragment.loading = true;
                TextView tipView = rootView.findViewById(R.id.tips);
                if (tipView.getVisibility() == View.VISIBLE) {
                    tipView.setVisibility(View.INVISIBLE);
                    fragment.retryCount = 0;
                }
            }
            break;
    }
  }

  private void ignoreScroll(AbsListView view, int i, int i2, int i3) {
  }
}
