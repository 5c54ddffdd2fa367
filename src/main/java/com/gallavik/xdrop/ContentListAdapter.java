package com.gallavik.xdrop;

import android.content.Context;

import java.util.List;

/**
 * A plain list of picked content (the gift box): selectedItems is the listed items themselves, and
 * data the content source their thumbnails come from.
 */
public abstract class ContentListAdapter extends ListAdapter2 {
    public final List selectedItems;
    public AppListAdapter data;

    public ContentListAdapter(Context context, ContentType contentType, List items) {
        super(context, contentType, items);
        this.selectedItems = this.items;
    }

    @Override
    public AppListAdapter getSource() {
        AppListAdapter s = super.getSource();
        return s != null ? s : data;
    }

    /** Total size of the listed files, containers counted by their items. */
    public final long getTotalSize() {
        long total = 0;
        for (Object o : items) {
            if (o instanceof FileItem) {
                total += ((FileItem) o).getSize();
            } else if (o instanceof AppGroup) {
                for (Object f : ((AppGroup) o).items) {
                    total += ((FileItem) f).getSize();
                }
            }
        }
        return total;
    }
}
