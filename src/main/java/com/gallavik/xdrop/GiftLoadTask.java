package com.gallavik.xdrop;

import com.gallavik.xdrop.trans.content.GiftBox$GiftBoxDialogFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Refreshes the gift box dialog: counts the picks and adds up their size in the background
 * (a picked folder is measured on disk), then shows "count, size" in the title and redraws the
 * list. An emptied basket closes the dialog.
 */
public final class GiftLoadTask extends BaseTask {
    public final GiftBox$GiftBoxDialogFragment dialog;
    public ArrayList items;
    public long totalSize;

    public GiftLoadTask(GiftBox$GiftBoxDialogFragment dialog) {
        this.dialog = dialog;
        GiftBoxAdapter adapter = dialog.adapter;
        this.items = adapter == null ? new ArrayList() : new ArrayList(adapter.items);
    }

    public static long sizeOf(Object item) {
        if (item instanceof FileItem) {
            return ((FileItem) item).getSize();
        }
        if (item instanceof AlbumNode && ((AlbumNode) item).items.isEmpty() && ((AlbumNode) item).path != null) {
            return DateUtils.sizeOf(new File(((AlbumNode) item).path));
        }
        if (item instanceof AppGroup) {
            long total = 0;
            for (Object child : ((AppGroup) item).getAllChildren()) {
                total += sizeOf(child);
            }
            return total;
        }
        return 0;
    }

    @Override
    public void doInBackground() throws Exception {
        long total = 0;
        for (Object item : items) {
            total += sizeOf(item);
        }
        totalSize = total;
    }

    @Override
    public void onPostExecute(Exception e) {
        if (AppUtils.isActivityGone(dialog.activity) || dialog.adapter == null) {
            return;
        }
        int count = items.size();
        if (dialog.titleView != null) {
            String label = dialog.getString(R.string.share_content_selected_button, String.valueOf(count));
            dialog.titleView.setText(label + "  " + SizeFormatter.formatSize(totalSize));
        }
        dialog.adapter.notifyDataSetChanged();
        if (count == 0) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
