package com.gallavik.xdrop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** Registers a receiver for system broadcasts only (not exported, as API 33 requires a choice). */
public final class ReceiverCompat {

    private ReceiverCompat() {
    }

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        AndroidCompat.registerNotExported(context, receiver, filter);
    }
}
