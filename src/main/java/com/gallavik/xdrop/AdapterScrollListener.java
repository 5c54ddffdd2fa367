package com.gallavik.xdrop;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener a {@link HeaderFooterAdapter} puts on its RecyclerView while attached: it keeps
 * the list's scroll state and whether the list has reached its end (the footer row is in view).
 */
public final class AdapterScrollListener extends RecyclerView.OnScrollListener {
    public int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    public boolean atEnd;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        this.scrollState = newState;
        this.atEnd = !recyclerView.canScrollVertically(1);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.atEnd = !recyclerView.canScrollVertically(1);
    }
}
