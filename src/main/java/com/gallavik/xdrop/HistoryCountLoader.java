package com.gallavik.xdrop;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the received files of each type of the files page (the files in the type's receive
 * folder, as the files screen lists them), then shows the counts in the rows and the total in the
 * page's title.
 */
public final class HistoryCountLoader extends BaseTask {
    public final HistoryFilesPage page;
    public final TextView titleView;
    private int[] counts;
    private int total;

    public HistoryCountLoader(HistoryFilesPage page, TextView titleView) {
        this.page = page;
        this.titleView = titleView;
    }

    @Override
    public final void load() {
        List<HistoryFileEntry> entries = new ArrayList<>(page.fileTypes);
        int[] result = new int[entries.size()];
        int sum = 0;
        for (int i = 0; i < result.length; i++) {
            ContentType type = entries.get(i).type;
            List<StorageFile> files = new ArrayList<>();
            // The same walk as the files screen: hidden files count only for plain files.
            HashUtils.collectFiles(CacheHelper.getTypeDirectory(type, null), files, type != ContentType.FILE);
            result[i] = files.size();
            sum += result[i];
        }
        counts = result;
        total = sum;
    }

    @Override
    public final void onResult(Exception e) {
        int[] result = counts;
        if (result == null || page.finished) {
            return;
        }
        List<HistoryFileEntry> entries = page.fileTypes;
        for (int i = 0; i < result.length && i < entries.size(); i++) {
            entries.get(i).count = result[i];
        }
        page.mAdapter.notifyDataSetChanged();
        titleView.setText(page.buildTitle(" " + page.context.getString(
                R.string.share_discover_scan_device_count, Integer.valueOf(total))));
    }
}
