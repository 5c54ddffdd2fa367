package com.gallavik.xdrop;

import com.gallavik.trans.line.impl.CusMessage;

/** A listener of custom ("cus_msg") peer messages, kept by MessageRegistry under its key. */
public final class ListenerEntry {
    public final String key;
    public final Listener listener;

    public ListenerEntry(String key, Listener listener) {
        this.key = key;
        this.listener = listener;
    }

    public interface Listener {
        void onCusMessage(CusMessage message);
    }
}
