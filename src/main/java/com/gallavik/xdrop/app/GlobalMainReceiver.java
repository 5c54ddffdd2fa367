/*
 * Turns system broadcasts into background work. Package added, removed or replaced events and
 * media mounted or unmounted events each start MainJobService with the local-media handler and a
 * cookie naming the event group. Wi-Fi and connectivity changes instead submit a
 * NetworkChangeTask, built with a fresh NetworkStateTracker, to the worker threads. Any other
 * action is ignored.
 */
package com.gallavik.xdrop.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallavik.xdrop.JobHandlerType;
import com.gallavik.xdrop.NetworkChangeTask;
import com.gallavik.xdrop.NetworkStateTracker;
import com.gallavik.xdrop.ThreadUtils;

public class GlobalMainReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no action is dropped here, because switching on a null string would throw
        // NullPointerException.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        // -1 marks an unrecognised action, which matches none of the branches below, so nothing
        // runs.
        int actionKind = -1;
        switch (action) {
            case "android.intent.action.PACKAGE_ADDED":
                actionKind = 0;
                break;
            case "android.intent.action.PACKAGE_REMOVED":
                actionKind = 1;
                break;
            case "android.intent.action.PACKAGE_REPLACED":
                actionKind = 2;
                break;
            case "android.intent.action.MEDIA_MOUNTED":
                actionKind = 3;
                break;
            case "android.intent.action.MEDIA_UNMOUNTED":
                actionKind = 4;
                break;
            case "android.net.wifi.WIFI_STATE_CHANGED":
                actionKind = 5;
                break;
            case "android.net.wifi.STATE_CHANGE":
                actionKind = 6;
                break;
            case "android.net.conn.CONNECTIVITY_CHANGE":
                actionKind = 7;
                break;
            default:
                break;
        }
        // All three package events send the same cookie, so the handler sees "AppDataChanged"
        // without knowing which event happened.
        if (actionKind == 0 || actionKind == 1 || actionKind == 2) {
            MainJobService.sendJobIntent(context, JobHandlerType.LOCAL_MEDIA, "AppDataChanged");
        } else if (actionKind == 3 || actionKind == 4) {
            MainJobService.sendJobIntent(context, JobHandlerType.LOCAL_MEDIA, "MediaStateChanged");
        } else if (actionKind == 5 || actionKind == 6 || actionKind == 7) {
            // Network changes are handled on a worker thread instead of inside onReceive.
            ThreadUtils.submit(new NetworkChangeTask(new NetworkStateTracker(), context));
        }
    }
}
