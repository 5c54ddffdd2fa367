package com.gallavik.xdrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.gallavik.xdrop.content.app.mgr.AppMainActivity;

import java.io.File;

/**
 * A listener whose owner and answers depend on {@link #mode}. The owner is reachable under the
 * name each caller uses (owner, activity, view, device, target).
 * <ul>
 * <li>0: a WifiManager; {@link #start} asks for a local-only hotspot.</li>
 * <li>2: AppMainActivity; {@link #onAction(AppItem2, int)} runs an app action.</li>
 * <li>10: TaskQueue; {@link #onProgress} records a download's progress.</li>
 * <li>13: HistoryTransActivity's clear-history dialog (deletes the stored history).</li>
 * <li>15: InviteHotspotActivity's quit dialog.</li>
 * <li>17: MainActivity's uninstalled-APK dialog.</li>
 * <li>20: PhotoBrowseActivity's pager listener.</li>
 * <li>24: SearchView's search listener.</li>
 * <li>25: the camera-permission dialog (opens the app's settings).</li>
 * <li>26: the scan presenter's more-device listener.</li>
 * <li>27: ShareDialogFragment's share-target listener.</li>
 * <li>-1: a window's decor view (see {@link #ConfirmListener(View)}).</li>
 * </ul>
 */
public class ConfirmListener implements ActionCallback, PhotoLoadListener, Listener2 {

    /** The background task that runs once every pending content tab has started loading. */
    public static ErrorCallback activeTask;
    /** The content manager's delayed tab loader, kept while tabs are still being added. */
    public static Object pendingTask;
    /** The selection currently shown by the content screen; cleared when it goes away. */
    public static Object current;
    /** True from a local-only hotspot request until the system answers it. */
    public static volatile boolean pending;

    public final int mode;
    public final Object owner;
    public final Object activity;
    public final Object view;
    public final Object device;
    public final Object target;

    /** Progress last reported for mode 10. */
    public Object progressTask;
    public long progressTotal;
    public long progressDone;

    public ConfirmListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
        this.activity = owner;
        this.view = owner;
        this.device = owner;
        this.target = owner;
    }

    /** Keeps a window's decor view, which the system-bar helpers drive. */
    public ConfirmListener(View decorView) {
        this(-1, decorView);
    }

    // ---- statics ----

    /** Reads a container of the local category again now (call off the main thread). */
    public static void refreshCategory(AppListAdapter category, ContentType type, String path) {
        if (category == null || type == null) {
            return;
        }
        try {
            category.getGroup(type, path, true);
        } catch (ContentException e) {
            ItemClickListener.reportException(AppContext.context, e);
        }
    }

    /** Drops a kept container of the local category, so the next page that asks reads it fresh. */
    public static void resetCategory(AppListAdapter category, ContentType type, String path) {
        if (category == null || type == null) {
            return;
        }
        synchronized (category.containers) {
            category.containers.remove(AppListAdapter.keyOf(type, path));
        }
    }

    /** Whether Wi-Fi can stay on while a hotspot runs (station and AP at once). */
    public static boolean isWifiSupported() {
        if (Build.VERSION.SDK_INT < 30) {
            return false;
        }
        try {
            WifiManager wm = (WifiManager) AppContext.context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            return wm != null && wm.isStaApConcurrencySupported();
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isPending() {
        return pending;
    }

    // ---- mode 0: local-only hotspot ----

    /** Asks the WifiManager for a local-only hotspot; callback gets the system's answer. */
    public void start(final WifiManager.LocalOnlyHotspotCallback callback) {
        if (Build.VERSION.SDK_INT < 26) {
            callback.onFailed(WifiManager.LocalOnlyHotspotCallback.ERROR_GENERIC);
            return;
        }
        pending = true;
        try {
            ((WifiManager) owner).startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                    pending = false;
                    callback.onStarted(reservation);
                }

                @Override
                public void onStopped() {
                    pending = false;
                    callback.onStopped();
                }

                @Override
                public void onFailed(int reason) {
                    pending = false;
                    callback.onFailed(reason);
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (RuntimeException e) {
            pending = false;
            ItemClickListener.reportException(AppContext.context, e);
            callback.onFailed(WifiManager.LocalOnlyHotspotCallback.ERROR_GENERIC);
        }
    }

    // ---- mode 2: app actions ----

    /** Action 1 installs the APK, 2 and 3 open the app, 4 deletes the APK or uninstalls the app. */
    public void onAction(AppItem2 item, int action) {
        if (item == null || mode != 2) {
            return;
        }
        Activity act = (Activity) owner;
        try {
            switch (action) {
                case 1: {
                    File apk = new File(item.filePath);
                    AppUtils2.installApk(act, FileUtils.toContentUri(act, apk));
                    break;
                }
                case 2:
                case 3: {
                    Intent launch = act.getPackageManager().getLaunchIntentForPackage(item.packageName);
                    if (launch != null) {
                        act.startActivity(launch);
                    }
                    break;
                }
                case 4: {
                    File apk = item.filePath == null ? null : new File(item.filePath);
                    if (apk != null && apk.isFile() && apk.getName().toLowerCase().endsWith(".apk") && !isInstalledCopy(act, item, apk)) {
                        apk.delete();
                    } else {
                        AppUtils2.uninstallPackage(act, item.packageName);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            ItemClickListener.reportException(act, e);
        }
    }

    /** Whether apk is the installed app's own package file (an installed app is uninstalled, not deleted). */
    private static boolean isInstalledCopy(Activity act, AppItem2 item, File apk) {
        try {
            return apk.getPath().equals(act.getPackageManager().getApplicationInfo(item.packageName, 0).sourceDir);
        } catch (Exception e) {
            return false;
        }
    }

    public void onConfirm(AppItem2 item, int action) {
        onAction(item, action);
    }

    // ---- mode 13: clear history ----

    /**
     * Deletes the stored transfer history (of the screen's device, or of every device) in the
     * background, then shows the empty list.
     */
    private static void clearHistory(final com.gallavik.xdrop.history.session.HistoryTransActivity act) {
        final String deviceId = act.deviceId;
        DelayedTaskUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                CacheHolder holder = CacheHolder.getInstance();
                try {
                    synchronized (holder) {
                        android.database.sqlite.SQLiteDatabase db = holder.getWritableDatabase();
                        if (deviceId == null || deviceId.isEmpty()) {
                            db.delete("history", null, null);
                            db.delete("item", null, null);
                            db.delete("collection", null, null);
                            db.delete("session", null, null);
                        } else {
                            String[] args = {deviceId};
                            db.delete("history", "device_id = ?", args);
                            db.delete("item", "source_device_id = ?", args);
                            db.delete("collection", "source_device_id = ?", args);
                            db.delete("session", "device_id = ?", args);
                        }
                    }
                } catch (RuntimeException e) {
                    ItemClickListener.reportException(act, e);
                    return;
                }
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!act.isFinishing() && act.transFragment != null
                                && act.transFragment.emptyView != null) {
                            act.transFragment.updateListVisibility(false);
                        }
                    }
                });
            }
        });
    }

    // ---- mode 10: download progress ----

    public void onProgress(Object task, long total, long done) {
        synchronized (this) {
            progressTask = task;
            progressTotal = total;
            progressDone = done;
        }
    }

    // ---- mode 27: share targets ----

    /** A share target was picked: the share dialog closes. */
    public void onSelected() {
        onDismiss();
    }

    @Override
    public void onDismiss() {
        if (mode == 27 && owner instanceof DialogFragment) {
            DialogFragment dialog = (DialogFragment) owner;
            if (dialog.isAdded()) {
                dialog.dismissAllowingStateLoss();
            }
        }
    }

    // ---- path and search listeners ----

    /** Opens a folder picked from the path bar: the owner's search restarts from that path. */
    public void openPath(String path) {
        onSearch(path);
    }

    /** Runs the owner's search for keyword; an empty keyword clears the results. */
    public void onSearch(String keyword) {
        if (owner instanceof com.gallavik.xdrop.content.search.SearchView) {
            com.gallavik.xdrop.content.search.SearchView sv = (com.gallavik.xdrop.content.search.SearchView) owner;
            sv.textWatcher.afterTextChanged(Editable.Factory.getInstance().newEditable(keyword == null ? "" : keyword));
        }
    }

    // ---- dialog answers ----

    @Override
    public void onStart() {
        switch (mode) {
            case 13:
                clearHistory((com.gallavik.xdrop.history.session.HistoryTransActivity) owner);
                break;
            case 15: {
                Activity act = (Activity) owner;
                act.finish();
                break;
            }
            case 17: {
                // Opens the app manager on its APK page, where the packages can be installed.
                Activity act = (Activity) owner;
                Intent intent = new Intent(act, AppMainActivity.class);
                intent.putExtra("portal", "app_fm_exit_app");
                act.startActivity(intent);
                break;
            }
            case 25: {
                Context context = AppContext.context;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    ItemClickListener.reportException(context, e);
                }
                break;
            }
            default:
                break;
        }
    }
}
