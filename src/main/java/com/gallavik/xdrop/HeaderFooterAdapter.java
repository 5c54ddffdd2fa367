/*
 * Base RecyclerView adapter that puts a header at position 0, data rows after it and, when
 * hasFooter returns true, a footer at the last position. Data positions are shifted by one:
 * getItemViewType and onBindViewHolder subtract one before asking subclasses or reading items.
 * Subclasses supply the header, footer and item holders and the data view types. Attaching
 * installs a grid span lookup and a scroll listener, and detaching removes that listener.
 */
package com.gallavik.xdrop;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter with a header at position 0 and an optional footer.
 * With a {@link GridLayoutManager}, a span-size lookup is installed.
 * With a {@link StaggeredGridLayoutManager}, the footer takes the full span.
 */
public abstract class HeaderFooterAdapter extends RecyclerView.Adapter {
    
	private static final int VIEWTYPE_HEADER = 1000;
    private static final int VIEWTYPE_FOOTER = 1001;  // Make sure this doesn't collide with real content item types.

    public final ArrayList items = new ArrayList();

    /**
     * A single header holder is created and then returned for every later header request; header
     * is the object tagged onto it.
     */
    public BaseViewHolder headerHolder;

    public Object header;
    
    public final AdapterScrollListener scrollListener = new AdapterScrollListener();

    /**
     * Set the data to be displayed by this Adapter.
     * List must not be null.
     */
    public final void setItems(ArrayList list) {
        // The caller's elements are copied into the adapter's own list, so changing the caller's
        // list later needs another setItems call.
        final ArrayList data = this.items;
        Collections.unmodifiableList(data).size();

        data.clear();
        if (!list.isEmpty()) {
            data.addAll(list);
        }

        notifyDataSetChanged();
    }

    public abstract boolean hasFooter();

    public abstract BaseViewHolder createHeaderViewHolder(
    			ViewGroup viewGroup);

    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return VIEWTYPE_HEADER;
        }
        // Only the last adapter position can be the footer. Other positions map to data index
        // position minus one; for example, position 3 asks getDataViewType for index 2.
        if (position == getItemCount() - 1 && hasFooter()) {
            return VIEWTYPE_FOOTER;
        }
        return getDataViewType(position - 1);
    }

    public abstract BaseViewHolder createFooterViewHolder(
    			ViewGroup viewGroup);

    /**
     * Get view-type of the data item at the given position, not counting the header.
     */
    public abstract int getDataViewType(int position);

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager2 = recyclerView.getLayoutManager();
        
        if (layoutManager2 instanceof GridLayoutManager) {
        	
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager2;
            // A new span lookup is installed on every attach to a grid layout manager, replacing
            // any earlier one.
            gridLayoutManager.setSpanSizeLookup(new GridSpanLookup(this, gridLayoutManager));
        }
        // The same listener instance is added here and removed on detach, so each attach should be
        // paired with a detach to avoid a second registration.
        recyclerView.addOnScrollListener(scrollListener);
    }

    public abstract BaseViewHolder createItemViewHolder(
    			ViewGroup viewGroup,
    			int viewType);

    @SuppressWarnings("unchecked")
	@Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final BaseViewHolder holder2 = (BaseViewHolder) viewHolder;
        
        // The header is not tagged here; it keeps the tag set when it was created. Footers get a
        // null tag, and data rows get their item, or null when the shifted index falls outside
        // items.
        if (holder2.getItemViewType() != VIEWTYPE_HEADER) {
            if (holder2.getItemViewType() != VIEWTYPE_FOOTER) {
                final int realPos = position - 1;
                Object obj = null;
                if (realPos >= 0) {
                    final ArrayList items = this.items;
                    if (realPos < items.size()) {
                        obj= items.get(realPos);
                    }
                }
                holder2.setTag(obj);
            } else{
                holder2.setTag(null);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
														  	int viewType) {
        if (viewType == VIEWTYPE_HEADER) {
            // The header holder is cached, so every later create for the header type returns this
            // same instance, tagged once with the current header.
            if (headerHolder == null) {
                headerHolder = createHeaderViewHolder(viewGroup);
                headerHolder.getClass();
                headerHolder.setTag(header = this.header);

            }
            return headerHolder;

        } else if (viewType == VIEWTYPE_FOOTER) {
            final BaseViewHolder footerViewHolder = createFooterViewHolder(viewGroup);
            // getClass throws NullPointerException right here if the subclass returned null.
            footerViewHolder.getClass();
            return footerViewHolder;

        }
        return createItemViewHolder(viewGroup, viewType);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    	final BaseViewHolder holder2 = (BaseViewHolder) holder;
        
        super.onViewAttachedToWindow(holder2);
        final ViewGroup.LayoutParams layoutParams = holder2.itemView.getLayoutParams();
        
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
        	
        	final StaggeredGridLayoutManager.LayoutParams layoutParams2 =
										(StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // In staggered grids only the footer spans every column; every other holder is set
            // back to a single span.
            layoutParams2.setFullSpan(holder2.getItemViewType() == VIEWTYPE_FOOTER);

       }
    }
}
