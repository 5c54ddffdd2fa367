/*
 * Any broadcast it receives, whatever the intent, makes NetworkUtils refresh the connection state.
 */
package com.gallavik.xdrop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ResetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkUtils.refreshConnectionState();
    }
}
