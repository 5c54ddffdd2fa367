package com.gallavik.xdrop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity state for image requests: MultiReceiver kind 5 updates {@link #connected} on each
 * connectivity broadcast and tells {@link #listener} when it changes.
 */
public final class NetworkStateMonitor {
    public boolean connected;
    public final ConnectivityCallback listener;

    public NetworkStateMonitor(Context context, ConnectivityCallback listener) {
        this.listener = listener;
        this.connected = checkConnected(context);
    }

    /** Whether the active network is connected or connecting; true when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static boolean checkConnected(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnectedOrConnecting();
        } catch (RuntimeException e) {
            // Without permission or service, assume a connection so requests are not held back.
            return true;
        }
    }
}
