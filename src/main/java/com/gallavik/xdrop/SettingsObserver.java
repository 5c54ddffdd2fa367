/*
 * Asks the permission dialog, on the main thread, to refresh its checklist at once whenever the
 * observed setting changes.
 */
package com.gallavik.xdrop;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.gallavik.xdrop.trans.dlg.PermissionDlg;

/** Refreshes the permission checklist when the location setting changes. */
public final class SettingsObserver extends ContentObserver {
    public final PermissionDlg dlg;

    public SettingsObserver(PermissionDlg dlg) {
        // The main-looper handler makes onChange run on the UI thread.
        super(new Handler(Looper.getMainLooper()));
        this.dlg = dlg;
    }

    @Override
    public void onChange(boolean selfChange) {
        dlg.scheduleRefresh(0L);
    }
}
