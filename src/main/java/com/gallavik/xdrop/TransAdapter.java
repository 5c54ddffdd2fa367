package com.gallavik.xdrop;

import android.text.TextUtils;

import com.gallavik.xdrop.history.session.HistoryTransFragment;
import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;

/**
 * The history list's adapter: the stored sessions, of every device or of one, loaded a page of ten
 * at a time (DataUpdateTask kind 3) into the session rows of ShareMixAdapter, with a trailing
 * "more" row while further pages may exist.
 */
public final class TransAdapter extends ShareMixAdapter {
    /** The rows: sections of the loaded sessions and their items. */
    public final TaskDispatcher2 dispatcher;
    /** Device ids whose sessions are listed; empty for every device. */
    public final ArrayList<String> filters = new ArrayList<>();
    /** The list the rows are shown in, scrolled when a page arrives. */
    public final PinnedExpandView listView;
    /** Whether the last row is the "more" entry. */
    public boolean showMoreItem;

    public TransAdapter(BaseActivity context, HistoryTransFragment fragment, String deviceId) {
        super(context, fragment);
        this.dispatcher = this.items;
        this.listView = fragment.listView;
        if (!TextUtils.isEmpty(deviceId)) {
            filters.add(deviceId);
        }
    }
}
