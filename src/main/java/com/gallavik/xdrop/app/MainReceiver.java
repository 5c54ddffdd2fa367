/*
 * Turns system broadcasts into background work. Network and Wi-Fi changes post a ConnectivityTask
 * to a pool. Media mount or unmount and package add, remove or replace events each start
 * MainService with job 2 and a label naming the change. Other actions match no case and do
 * nothing.
 */
package com.gallavik.xdrop.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallavik.xdrop.ConnectivityTask;
import com.gallavik.xdrop.DelayedTaskUtils;

public class MainReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // A null intent or action ends handling early, so the switch never gets a null string,
        // which would throw a NullPointerException.
        if (null == intent) return;
        String action = intent.getAction();
        if (null == action) return;
        switch (action) {
            case "android.net.conn.CONNECTIVITY_CHANGE":
            case "android.net.wifi.STATE_CHANGE":
            case "android.net.wifi.WIFI_STATE_CHANGED":
                DelayedTaskUtils.postWithPoolNow(new ConnectivityTask(context, 0));
                break;
            case Intent.ACTION_MEDIA_MOUNTED:
            case Intent.ACTION_MEDIA_UNMOUNTED:
                if (null != intent.getAction()) {
                    // Job 2 maps to the LOCAL_MEDIA job type in MainService.startJob, so only the
                    // JobData label tells media changes apart from package changes.
                    MainService.startJob(context, 2,"MediaStateChanged");
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REPLACED:
                if (null != intent.getAction()) {
                    MainService.startJob(context, 2,"AppDataChanged");
                }
                break;
        }
    }

}
