/*
 * Page that lists history file categories under a header whose title ends in a count. initialize
 * builds the list once: a header, then five entries for app, photo, music, video and file, in that
 * order. onShow refreshes the title while loaded is false, and onRefresh always refreshes it.
 * refreshTitle shows a count of 0 right away, then starts a HistoryCountLoader in the background
 * with the title view.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavik.xdrop.ad.AdFrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class HistoryFilesPage extends BasePage {
    public View headerView;
    public MultiTypeAdapter mAdapter;
    public ArrayList<HistoryFileEntry> fileTypes;
    public boolean loaded;

    @Override
    public final boolean initialize() {
        // This guard makes setup run once; later calls return false and change nothing.
        if (initialized) return false;
        initialized = true;

        ListView listView = (ListView) view.findViewById(R.id.list_view);
        mAdapter = new MultiTypeAdapter(context, 0);
        // TextUtils.isEmpty covers both null and "", and either one falls back to the literal tag
        // "unknow".
        mAdapter.helper = !TextUtils.isEmpty(portalType) ? portalType : "unknow";

        headerView = View.inflate(context, R.layout.history_common_child_header, null);
        AdFrameLayout adFrame = (AdFrameLayout) headerView.findViewById(R.id.ad_container);

        listView.addHeaderView(headerView);
        listView.setAdapter(mAdapter);

        // The order of the adds below is the order in which the rows appear under the header.
        fileTypes = new ArrayList<>();
        fileTypes.add(new HistoryFileEntry(ContentType.APP, R.string.common_content_app, R.drawable.history_files_app));
        HistoryFileEntry photoEntry = new HistoryFileEntry(ContentType.PHOTO, R.string.common_content_photo, R.drawable.history_files_photo);
        fileTypes.add(photoEntry);
        HistoryFileEntry entry = new HistoryFileEntry(ContentType.MUSIC, R.string.common_content_music, R.drawable.common_music_default_red_icon);
        fileTypes.add(entry);
        entry = new HistoryFileEntry(ContentType.VIDEO, R.string.common_content_video, R.drawable.history_files_video);
        fileTypes.add(entry);
        entry = new HistoryFileEntry(ContentType.FILE, R.string.common_content_file, R.drawable.history_files_file);
        fileTypes.add(entry);

        // Hand the entries to the adapter, appending when it already holds items.
        MultiTypeAdapter adapter = mAdapter;
        List items = adapter.items;
        if (items == null) {
            // With no list yet, the adapter takes this same list object, so later changes to
            // fileTypes show through it.
            adapter.items = fileTypes;
        } else {
            items.addAll(fileTypes);
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public final void onShow() {
        if (!loaded) {
            refreshTitle();
        }
    }

    @Override
    public final void onRefresh() {
        refreshTitle();
    }

    /**
     * Appends suffix to the localized title and colours only the suffix. Example: "History" plus "
     * 5" gives length 9, so the span covers indexes 7 to 9. 33 is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public final SpannableString buildTitle(String suffix) {
        SpannableString title = new SpannableString(context.getString(R.string.history_files_title) + suffix);
        title.setSpan(new ForegroundColorSpan(-7829368), title.length() - suffix.length(), title.length(), 33);
        return title;
    }

    public final void refreshTitle() {
        // Before initialize has run, fileTypes is null and headerView is not set, so there is
        // nothing to update yet.
        if (this.fileTypes == null) {
            return;
        }
        TextView titleView = (TextView) this.headerView.findViewById(R.id.content_name);
        // A count of 0 is shown at once, so the title has a value while the background count is
        // still pending.
        titleView.setText(this.buildTitle(" " + this.context.getString(R.string.share_discover_scan_device_count, new Object[]{Integer.valueOf(0)})));
        LazyTasks.runInBackground(new HistoryCountLoader(this, titleView));
    }

    public HistoryFilesPage(Context context) {
        super(context);
    }
}
