/*
 * Makes items whose adapter view type is 1001 span the whole row, reading the span count on each
 * call; every other item takes one span.
 */
package com.gallavik.xdrop;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {

    public final HeaderFooterAdapter adapter;
    public final GridLayoutManager layoutManager;

    public GridSpanLookup(HeaderFooterAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public final int getSpanSize(int position) {
        return adapter.getItemViewType(position) == 1001 ? layoutManager.getSpanCount() : 1;
    }

}
