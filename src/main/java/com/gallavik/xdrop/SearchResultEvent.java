package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.content.search.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two uses. With a search listener: shows the results a running search has found so far (kind 0;
 * the copy is taken in the background, the list is updated on the main thread). With a host and
 * an item: offers the item to other apps through the system chooser (kind 1, from the item menus).
 */
public final class SearchResultEvent extends BaseTask {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final String keyword;
    private List snapshot;

    public SearchResultEvent(ConfirmListener listener, ArrayList results, String keyword) {
        this.kind = 0;
        this.target = listener;
        this.payload = results;
        this.keyword = keyword;
    }

    public SearchResultEvent(Object host, ContentItem2 item) {
        this.kind = 1;
        this.target = host;
        this.payload = item;
        this.keyword = null;
    }

    @Override
    public final void execute() {
        if (kind == 0) {
            // the search keeps adding to its list, so a copy is shown
            List results = (List) payload;
            synchronized (results) {
                snapshot = new ArrayList(results);
            }
        }
    }

    @Override
    public final void onError(Exception e) {
        if (kind == 1) {
            SizeFormatter.shareItem((ContentItem2) payload);
            return;
        }
        if (snapshot == null) {
            return;
        }
        SearchView view = (SearchView) ((ConfirmListener) target).view;
        view.items.clear();
        view.items.addAll(snapshot);
        view.adapter.notifyDataSetChanged();
        if (!snapshot.isEmpty()) {
            view.noItemView.setVisibility(View.GONE);
            view.resultList.setVisibility(View.VISIBLE);
        }
    }
}
