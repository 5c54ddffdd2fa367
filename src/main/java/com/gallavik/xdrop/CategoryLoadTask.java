/*
 * Counts the items of one container, found by content type and key, and delivers the count to a
 * category view. runInBackground finds the container in the store, loads it if its load state says
 * it is not loaded yet, and records its size in itemCount. The onFailure callback then passes the
 * type and count to the view, if the view still exists.
 */
package com.gallavik.xdrop;

import com.gallavik.xdrop.content.category.CategoryView;

import java.lang.ref.WeakReference;

public final class CategoryLoadTask extends BaseTask {
    public final String itemKey;
    public final ContentType mediaType;
    public int itemCount;
    public final AppListAdapter store;
    /**
     * Held weakly so a pending task does not keep the view alive; if the view has been collected,
     * the update is skipped.
     */
    public final WeakReference<CategoryView> viewRef;

    public CategoryLoadTask(CategoryView categoryView, AppListAdapter mediaRepository, ContentType contentType, String str) {
        super();
        store = mediaRepository;
        viewRef = new WeakReference<>(categoryView);
        mediaType = contentType;
        itemKey = str;
    }

    @Override
    public final void runInBackground() {
        ItemContainer container = null;
        if (store != null) {
            try {
                ItemContainer findContainer = store.findContainer(mediaType, itemKey);
                if (findContainer != null) {
                    container = findContainer;
                } else {
                    // A missing container, a null store or a ContentException all leave itemCount
                    // at 0, and that 0 is what the view later receives.
                    return;
                }
                if (!container.loadState.isLoaded()) {
                    store.loadContainer(container);
                }
                this.itemCount = container.items.size();
            } catch (ContentException e) {
                return;
            }
        }
    }

    @Override
    public final void onFailure(Exception e) {
        CategoryView view = (CategoryView) viewRef.get();
        if (view != null) {
            view.updateCount(this.mediaType, this.itemCount);
        }
    }
}
