package com.gallavik.xdrop;

import android.content.Context;
import android.os.Looper;

import com.gallavik.xdrop.content.BaseContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the plain content list adapters (files, songs, photo grids, search results, gift box):
 * holds the listed items and the listeners that pass row taps on to the page showing the list.
 */
public abstract class ListAdapter2 extends ListBaseAdapter<List> {
    public final ContentType contentType;
    /** The listed items; dataList is the same list. */
    public final List dataList;
    public BaseContentView owner;
    public final ClickListener2 clickListener;
    public final ItemClickHandler itemClickListener;
    public final ItemClickHandler operationClickListener;
    public final LongClickListener longClickListener;
    /** Content source the rows load thumbnails from; the other names are set by the pages. */
    public AppListAdapter source;
    public AppListAdapter callback;
    public AppListAdapter session;
    /** Check marks are shown; step 1 shows the empty mark on rows not picked. */
    public boolean checkMode = true;
    public int checkedItems = 1;
    public int thumbWidth;
    public int thumbHeight;

    public ListAdapter2(Context context, ContentType contentType, List items) {
        super(context, items != null ? items : new ArrayList());
        this.contentType = contentType;
        this.dataList = this.items;
        this.clickListener = new ClickListener2(this);
        this.itemClickListener = new ItemClickHandler(this, false);
        this.operationClickListener = new ItemClickHandler(this, true);
        this.longClickListener = new LongClickListener(this);
        int thumb = (int) (context.getResources().getDisplayMetrics().density * 48.0f);
        this.thumbWidth = thumb;
        this.thumbHeight = thumb;
    }

    public void setOwner(BaseContentView owner) {
        this.owner = owner;
    }

    public AppListAdapter getSource() {
        if (source != null) return source;
        if (callback != null) return callback;
        return session;
    }

    /**
     * Replaces the listed items and redraws, on the UI thread: a loader's worker (MusicLoadTask)
     * calls it while the list may be laid out.
     */
    public void setData(List list) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            TaskExecutor.mainHandler.post(() -> setData(list));
            return;
        }
        if (list != items) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        source = getSource();
        super.notifyDataSetChanged();
    }

    public int getColumnCount() {
        return 1;
    }
}
