package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;

import com.gallavik.xdrop.trans.session.fragment.TransFragment;

/**
 * The session screen's view of the engine's session state: a session opened by a peer, or every
 * transfer of the engine ended. The fragment's list is redrawn on the main thread.
 */
public class StatusListener {
    public final TransFragment fragment;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public StatusListener(TransFragment fragment) {
        this.fragment = fragment;
    }

    public void onSession(SessionInfo session) {
        refresh();
    }

    /** No item is waiting or running any more. */
    public void onIdle() {
        refresh();
    }

    private void refresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded() && fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
