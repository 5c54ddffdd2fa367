package com.gallavik.xdrop;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * History page of the devices this phone has met, most recent contact first. A tap on a device
 * opens its transfer history; with no devices the page shows its empty state with an invite
 * button.
 */
public final class DevicePage extends BasePage {
    public final View mFullScreenView;
    public final View mEmptyView;
    public final ProgressBar mAppUpdateProgressBar;
    public final ListView listView;
    public final TextView titleView;
    public final MultiTypeAdapter mAdapter;
    /** Filled by the loader (DispatchTask kind 2), sorted with comparator. */
    public ArrayList devices = new ArrayList();
    /** Latest contact first. */
    public final Comparator comparator = new Comparator<PeerInfo>() {
        @Override
        public int compare(PeerInfo a, PeerInfo b) {
            return Long.compare(b.time, a.time);
        }
    };

    public DevicePage(Context context) {
        super(context);
        this.view = View.inflate(context, R.layout.history_device_page, null);
        this.mFullScreenView = this.view;
        this.listView = view.findViewById(R.id.list_view);
        this.titleView = view.findViewById(R.id.content_name);
        this.mAppUpdateProgressBar = view.findViewById(R.id.progress);
        this.mEmptyView = view.findViewById(R.id.no_history);
        ImageView emptyIcon = mEmptyView.findViewById(R.id.info_icon);
        TextView emptyText = mEmptyView.findViewById(R.id.info_text);
        AppUtils.setBackgroundSafe(emptyIcon, R.drawable.share_history_empty);
        emptyText.setText(R.string.share_history_no_items);
        mEmptyView.findViewById(R.id.info_btn).setOnClickListener(new ClickDispatcher(7, this));
        this.mAdapter = new MultiTypeAdapter(context, 1);
        this.listView.setAdapter(mAdapter);
    }

    /** The page title with the suffix (the device count) in grey. */
    public final SpannableString highlight(String suffix) {
        SpannableString title = new SpannableString(context.getString(R.string.history_device_title) + suffix);
        title.setSpan(new ForegroundColorSpan(-7829368), title.length() - suffix.length(), title.length(), 33);
        return title;
    }

    @Override
    public final void onShow() {
        if (!initialized) {
            load();
        }
    }

    /** Reads the devices again; the list is replaced when they arrive. */
    @Override
    public final void onRefresh() {
        if (!initialized || finished) {
            return;
        }
        mAdapter.helper = portalType;
        mAppUpdateProgressBar.setVisibility(View.VISIBLE);
        // The adapter lets go of the shown list, so it takes the loader's new list itself.
        mAdapter.items = null;
        mAdapter.notifyDataSetChanged();
        titleView.setText(highlight(" " + context.getString(R.string.share_discover_scan_device_count, Integer.valueOf(0))));
        TaskExecutor.postWithPoolNow(new DispatchTask(this, titleView, 2));
    }
}
