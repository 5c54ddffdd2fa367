package com.gallavik.xdrop;

import android.content.Context;

import com.gallavik.xdrop.content.category.CategoryView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the files page's category list from the view's categories (one row each, counted as
 * loading), shows it, and then counts each category in the background (CategoryLoadTask). Kind 0
 * is the first load, kind 1 a refresh after the storage changed (the kept content is read again).
 */
public final class CategoryRefreshTask extends BaseTask {
    public final CategoryView view;
    public final Context context;
    public final int kind;
    public final ArrayList<CategoryEntry> entries = new ArrayList<CategoryEntry>();

    public CategoryRefreshTask(CategoryView view, Context context, int kind) {
        this.view = view;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void doInBackground() throws Exception {
        if (kind == 1 && view.settings != null) {
            view.settings.refreshMedia();
            view.settings.refreshApps();
        }
        for (Object key : view.categories.keySet()) {
            entries.add(CategoryEntry.of((ContentType) key));
        }
    }

    @Override
    public void onPostExecute(Exception e) {
        if (AppUtils.isActivityGone(view.getContext()) || view.adapter == null) {
            return;
        }
        view.items.clear();
        view.items.addAll(entries);
        CategoryListAdapter adapter = view.adapter;
        adapter.categoryItems.clear();
        adapter.categoryItems.addAll(entries);
        adapter.items.clear();
        adapter.items.add(adapter.categoryTitle);
        adapter.items.addAll(entries);
        adapter.notifyDataSetChanged();
        view.showAdIfEmpty();
        for (Map.Entry<?, ?> category : ((Map<?, ?>) view.categories).entrySet()) {
            TaskExecutor.postWithPoolNow(new CategoryLoadTask(view, view.settings,
                    (ContentType) category.getKey(), (String) category.getValue()));
        }
    }
}
