package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;

import com.gallavik.xdrop.trans.session.fragment.TransFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The session screen's view of the transfer engine: each event about an item (offered, started,
 * progress, finished) is posted to the main thread and applied to the fragment's list.
 */
public class ContentListener {
    public final TransFragment fragment;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ContentListener(TransFragment fragment) {
        this.fragment = fragment;
    }

    /** A new or changed item of a session. */
    public void onItem(final TransferItem item) {
        final List list = new ArrayList();
        list.add(item);
        onItems(list);
    }

    /** Items that joined a session: counted into the totals and shown. */
    public void onItems(final List items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                TransFragment.addTransfers(fragment, items);
                TransFragment.sendUpdate(fragment, items);
            }
        });
    }

    public void onStarted(TransferItem item) {
        onProgress(item, item.getSize(), item.transferred);
    }

    public void onProgress(final TransferItem item, final long total, final long done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TransFragment.updateProgress(fragment, item, total, done);
            }
        });
    }

    public void onFinished(final TransferItem item, final boolean succeeded, Download error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TransFragment.updateTransferState(fragment, item, succeeded, false);
            }
        });
    }
}
