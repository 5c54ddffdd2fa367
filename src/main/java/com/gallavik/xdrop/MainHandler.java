package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gallavik.xdrop.content.photo.PhotoBrowseActivity;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;

/**
 * Main-thread handler of one owner, by kind: 0 a FastScroller (message 0 fades the thumb out),
 * 2 a PhotoBrowseActivity (message 1 hides the controls), 4 a TransFragment (4097 redraws the
 * session list after items joined or changed; 4098 and 4099 redraw it as well).
 */
public final class MainHandler extends Handler {
    public final Object owner;
    public final int kind;

    public MainHandler(Object owner) {
        this(owner, Looper.getMainLooper(), 0);
    }

    public MainHandler(Object owner, Looper looper, int kind) {
        super(looper);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (kind) {
            case 0: {
                FastScroller scroller = (FastScroller) owner;
                if (msg.what != 0) {
                    return;
                }
                // Thumb visible: fade it out step by step, then settle in the hidden state.
                if (scroller.fadeAlpha > 0f && scroller.state == 3) {
                    scroller.fadeAlpha = Math.max(0f, scroller.fadeAlpha - 0.1f);
                    scroller.listView.invalidate();
                    if (scroller.fadeAlpha > 0f) {
                        sendEmptyMessageDelayed(0, 30L);
                        return;
                    }
                }
                scroller.fadeAlpha = 0f;
                scroller.state = 0;
                scroller.listView.invalidate();
                return;
            }
            case 2: {
                if (msg.what == 1) {
                    ((PhotoBrowseActivity) owner).hideControls();
                }
                return;
            }
            default: {
                TransFragment fragment = (TransFragment) owner;
                if (!fragment.isAdded() || fragment.adapter == null) {
                    return;
                }
                fragment.adapter.items.commit();
                fragment.adapter.notifyDataSetChanged();
                if (fragment.expandListView != null) {
                    fragment.expandListView.setGroupExpanded(-1, true);
                }
            }
        }
    }
}
