package com.gallavik.xdrop;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridSpanLookup extends WrapLayout {

    public final HeaderFooterAdapter adapter;
    public final GridLayoutManager layoutManager;

    public GridSpanLookup(HeaderFooterAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public final int itemSize(int position) {
        return adapter.getItemViewType(position) == 1001 ? layoutManager.q : 1;
    }

}
