/*
 * Runs one of several background jobs chosen by the integer kind, casting the shared target object
 * to the type that job needs, and then applies a matching UI follow-up in onError. Kind 0 deletes
 * transfer-history rows for one device, and kind 1 re-evaluates every connection prerequisite into
 * a permission dialog's result map. Kinds 3 and above hand the current selection of a transfer
 * activity on to that activity. The same kind drives both run and onError, so the target must be
 * of the type expected by both switches. For kind 2, run does nothing and only onError acts.
 */
package com.gallavik.xdrop;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.gallavik.xdrop.content.jio.JioShareActivity;
import com.gallavik.xdrop.content.search.SearchView;
import com.gallavik.xdrop.content.webtrans.WebTransActivity;
import com.gallavik.xdrop.history.session.HistoryTransFragment;
import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.dlg.PermissionDlg;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Task whose background work and follow-up depend on {@code kind}; {@code target} is the object it acts on.
 */
public final class ActionTask extends BaseTask {

    /**
     * Selects the branch in both run and onError: 0 history, 1 permission dialog, 2 search view, 3
     * filter helper, anything else a transfer activity.
     */
    public final int kind;

    /**
     * Its runtime type must match kind, because each branch casts it without checking and a
     * mismatch throws ClassCastException.
     */
    public final Object target;

    /**
     * Neither argument is validated, so a bad kind or a null target only fails later, inside run
     * or onError.
     */
    public ActionTask(int kind, Object o) {
        super();
        this.kind = kind;
        this.target = o;
    }

    @Override
    public void run() {
        // Kept in a final local so each branch casts the same reference once.
        final Object o = this.target;
        switch (this.kind) {
            case 0: {
                // Wraps the fragment's device id in a one-element list, because buildWhere takes a
                // collection of ids.
                ArrayList list = new ArrayList<>();
                HistoryTransFragment fragment = (HistoryTransFragment) o;
                list.add(fragment.deviceId);
                CacheHolder cache = CacheHolder.getInstance();
                // An empty or null device id is passed on as false, so buildWhere can react to a
                // missing id.
                boolean hasDeviceId = !TextUtils.isEmpty(fragment.deviceId);
                String where = CacheHolder.buildWhere("device_id", list, hasDeviceId);
                String sourceWhere = CacheHolder.buildWhere("source_device_id", list, hasDeviceId);
                // SQLiteDatabase.delete with a null where clause removes every row, so an empty
                // filter from buildWhere clears the whole history, session, item and collection
                // tables.
                if (TextUtils.isEmpty(where)) {
                    where = null;
                }
                if (TextUtils.isEmpty(sourceWhere)) {
                    sourceWhere = null;
                }
                try {
                    // The handle is stored on the shared CacheHolder, so other users of
                    // cache.database see the same connection.
                    cache.database = cache.getWritableDatabase();
                    // History and session rows match on device_id, while item and collection rows
                    // match on source_device_id.
                    cache.database.delete("history", where, null);
                    cache.database = cache.getWritableDatabase();
                    cache.database.delete("item", sourceWhere, null);
                    cache.database.delete("collection", sourceWhere, null);
                    // The deletions run in sequence without a transaction, so an SQLiteException
                    // partway through leaves the earlier tables already cleared and the later ones
                    // untouched.
                    cache.database.delete("session", where, null);
                } catch (SQLiteException e) {
                    // failed deletions are ignored
                }
                return;
            }
            case 1: {
                PermissionDlg dlg = (PermissionDlg) o;
                ProcessEvent locationApp = ProcessEvent.LOCATION_APP;
                ProcessEvent locationSystem = ProcessEvent.LOCATION_SYSTEM;
                ProcessEvent nearbyDevices = ProcessEvent.NEARBY_DEVICES;
                ProcessEvent closeHotspot = ProcessEvent.CLOSE_HOTSPOT;
                ProcessEvent openWifi = ProcessEvent.OPEN_WIFI;
                ProcessEvent openBt = ProcessEvent.OPEN_BT;
                // Each check below writes into this map through putPermission. A check whose
                // condition fails writes a code, and a check that now passes only rewrites an
                // entry already present, with 5. A check that never failed therefore adds nothing.
                Map results = dlg.resultMap;
                // With Wi-Fi mode on, Wi-Fi, location, Bluetooth and overlay checks apply.
                // Otherwise the branch below checks write-settings, closing Wi-Fi and conditional
                // Bluetooth.
                if (dlg.wifiEnabled) {
                    int sdk = Build.VERSION.SDK_INT;
                    // The hotspot check only runs on API 26 and above, when WifiHelper reports a
                    // hotspot.
                    if (sdk >= 26 && WifiHelper.isHotspotAvailable()) {
                        PermissionDlg.putPermission(dlg, closeHotspot, 2);
                    } else if (results.containsKey(closeHotspot)) {
                        PermissionDlg.putPermission(dlg, closeHotspot, 5);
                    }

                    WifiManager wifiManager = dlg.wifiManager;
                    if (wifiManager != null && !wifiManager.isWifiEnabled()) {
                        // WifiManager state 2 is WIFI_STATE_ENABLING, so a radio that is already
                        // turning on gets code 4 instead of 1 or 2.
                        if (dlg.wifiManager != null && dlg.wifiManager.getWifiState() == 2) {
                            PermissionDlg.putPermission(dlg, openWifi, 4);
                        } else {
                            PermissionState state = (PermissionState) results.get(openWifi);
                            // A previous entry with code 3 or 1 becomes 1, and a missing entry or
                            // any other code becomes 2. For example, a stored code 3 yields 1,
                            // while a first failure with no entry yields 2.
                            PermissionDlg.putPermission(dlg, openWifi, state != null && (state.code == 3 || state.code == 1) ? 1 : 2);
                        }
                    } else if (results.containsKey(openWifi)) {
                        // Wi-Fi is already on here, so an existing entry is updated: 4 while still
                        // enabling, 5 once the state is 3 (WIFI_STATE_ENABLED), and left unchanged
                        // for any other state.
                        if (dlg.wifiManager != null && dlg.wifiManager.getWifiState() == 2) {
                            PermissionDlg.putPermission(dlg, openWifi, 4);
                        } else if (dlg.wifiManager != null && dlg.wifiManager.getWifiState() == 3) {
                            PermissionDlg.putPermission(dlg, openWifi, 5);
                        }
                    }

                    // NEARBY_WIFI_DEVICES only exists as a runtime permission from API 33, so
                    // older releases skip this entry entirely.
                    if (sdk >= 33) {
                        if (!DefaultHolder.DEFAULT_INSTANCE.isGrantedOrUnknown(dlg.context, "android.permission.NEARBY_WIFI_DEVICES")) {
                            PermissionDlg.putPermission(dlg, nearbyDevices, 2);
                        } else if (results.containsKey(nearbyDevices)) {
                            PermissionDlg.putPermission(dlg, nearbyDevices, 5);
                        }
                    }

                    // On API 23 and above, location services must be switched on, in addition to
                    // the fine-location grant checked next.
                    if (sdk >= 23 && !NetworkState.isLocationEnabled(dlg.context)) {
                        PermissionDlg.putPermission(dlg, locationSystem, 2);
                    } else if (results.containsKey(locationSystem)) {
                        PermissionDlg.putPermission(dlg, locationSystem, 5);
                    }

                    if (sdk >= 23 && !DefaultHolder.DEFAULT_INSTANCE.isGrantedOrUnknown(dlg.context, "android.permission.ACCESS_FINE_LOCATION")) {
                        PermissionDlg.putPermission(dlg, locationApp, 2);
                    } else if (results.containsKey(locationApp)) {
                        PermissionDlg.putPermission(dlg, locationApp, 5);
                    }

                    // From API 31, Bluetooth needs runtime permissions. One missing grant out of
                    // AppPermissions.BLUETOOTH_PERMISSIONS is enough to set the flag, and the loop
                    // stops at the first.
                    boolean btPermissionMissing = false;
                    if (sdk >= 31) {
                        for (String permission : AppPermissions.BLUETOOTH_PERMISSIONS) {
                            if (!DefaultHolder.DEFAULT_INSTANCE.isGrantedOrUnknown(dlg.context, permission)) {
                                btPermissionMissing = true;
                                break;
                            }
                        }
                    }
                    // When a grant is missing, the adapter is not queried, and the open-Bluetooth
                    // entry gets 1 or 2 by the same rule as Wi-Fi.
                    if (btPermissionMissing) {
                        PermissionState state = (PermissionState) results.get(openBt);
                        PermissionDlg.putPermission(dlg, openBt, state != null && (state.code == 3 || state.code == 1) ? 1 : 2);
                    } else {
                        // getDefaultAdapter returns null on devices without Bluetooth. In that
                        // case the off-adapter branch is skipped and only an existing entry is
                        // left as it is.
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        try {
                            if (adapter != null && !adapter.isEnabled()) {
                                // BluetoothAdapter state 11 is STATE_TURNING_ON, so an adapter
                                // that is already starting gets 4.
                                if (adapter.getState() == 11) {
                                    PermissionDlg.putPermission(dlg, openBt, 4);
                                } else {
                                    PermissionState state = (PermissionState) results.get(openBt);
                                    PermissionDlg.putPermission(dlg, openBt, state != null && (state.code == 3 || state.code == 1) ? 1 : 2);
                                }
                            } else if (results.containsKey(openBt)) {
                                if (adapter != null && adapter.getState() == 11) {
                                    PermissionDlg.putPermission(dlg, openBt, 4);
                                } else if (adapter != null && adapter.getState() == 12) {
                                    PermissionDlg.putPermission(dlg, openBt, 5);
                                }
                            }
                        } catch (SecurityException e) {
                            PermissionDlg.putPermission(dlg, openBt, 2);
                        }
                    }

                    ProcessEvent overlay = ProcessEvent.OVERLAY;
                    boolean canDrawOverlays = true;
                    // Below API 23 overlay drawing stays true, so no overlay entry is added there.
                    if (sdk >= 23) {
                        Context context = dlg.context;
                        canDrawOverlays = false;
                        if (sdk < 23) {
                            // reflective AppOpsManager check
                            try {
                                Class<?> contextClass = Class.forName("android.content.Context");
                                Field serviceField = contextClass.getDeclaredField("APP_OPS_SERVICE");
                                serviceField.setAccessible(true);
                                Object serviceName = serviceField.get(contextClass);
                                if (serviceName instanceof String) {
                                    Object appOps = contextClass.getMethod("getSystemService", String.class).invoke(context, serviceName);
                                    Class<?> appOpsClass = Class.forName("android.app.AppOpsManager");
                                    Field allowedField = appOpsClass.getDeclaredField("MODE_ALLOWED");
                                    allowedField.setAccessible(true);
                                    Method checkOp = appOpsClass.getMethod("checkOp", int.class, int.class, String.class);
                                    Object mode = checkOp.invoke(appOps, 24, Binder.getCallingUid(), context.getPackageName());
                                    if (mode instanceof Integer && ((Integer) mode).intValue() == allowedField.getInt(appOpsClass)) {
                                        canDrawOverlays = true;
                                    }
                                }
                            } catch (Throwable ignored) {
                                // treated as not allowed
                            }
                        } else if (sdk < 26) {
                            // API 23 to 25 rely only on Settings.canDrawOverlays.
                            canDrawOverlays = Settings.canDrawOverlays(context);
                        } else {
                            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
                            // From API 26 the app-ops service must exist, and either
                            // Settings.canDrawOverlays is true or checkOpNoThrow for
                            // system_alert_window returns 0, which is AppOpsManager.MODE_ALLOWED.
                            canDrawOverlays = appOpsManager != null
                                    && (Settings.canDrawOverlays(context)
                                    || appOpsManager.checkOpNoThrow("android:system_alert_window",
                                    android.os.Process.myUid(), context.getPackageName()) == 0);
                        }
                    }
                    if (!canDrawOverlays) {
                        PermissionDlg.putPermission(dlg, overlay, 2);
                    } else if (results.containsKey(overlay)) {
                        PermissionDlg.putPermission(dlg, overlay, 5);
                    }
                } else {
                    int sdk = Build.VERSION.SDK_INT;
                    // The hotspot check is repeated here because it applies whether or not Wi-Fi
                    // mode is on.
                    if (sdk >= 26 && WifiHelper.isHotspotAvailable()) {
                        PermissionDlg.putPermission(dlg, closeHotspot, 2);
                    } else if (results.containsKey(closeHotspot)) {
                        PermissionDlg.putPermission(dlg, closeHotspot, 5);
                    }

                    Context context = dlg.context;
                    ProcessEvent writeSettings = ProcessEvent.WRITE_SETTINGS;
                    // WRITE_SETTINGS is only checked on API 23 to 25; on other releases an
                    // existing entry is rewritten with 5.
                    if (sdk >= 23 && sdk <= 25 && !Settings.System.canWrite(context)) {
                        PermissionDlg.putPermission(dlg, writeSettings, 2);
                    } else if (results.containsKey(writeSettings)) {
                        PermissionDlg.putPermission(dlg, writeSettings, 5);
                    }

                    ProcessEvent closeWifi = ProcessEvent.CLOSE_WIFI;
                    boolean closeWifiChecked = false;
                    // The close-Wi-Fi requirement applies only when both
                    // ReflectUtils.isP2pSupported and ConfirmListener.isWifiSupported are false.
                    if (!ReflectUtils.isP2pSupported() && !ConfirmListener.isWifiSupported()) {
                        WifiManager systemWifi = (WifiManager) AppContext.context.getApplicationContext().getSystemService("wifi");
                        // Reads the state through the application context. A null manager, or any
                        // state other than 1 (WIFI_STATE_DISABLED), counts as Wi-Fi still needing
                        // to be closed.
                        if (systemWifi == null || systemWifi.getWifiState() != 1) {
                            // State 0 is WIFI_STATE_DISABLING, so a radio already shutting down
                            // gets 4; otherwise the 1-or-2 rule from the previous code applies.
                            if (dlg.wifiManager != null && dlg.wifiManager.getWifiState() == 0) {
                                PermissionDlg.putPermission(dlg, closeWifi, 4);
                            } else {
                                PermissionState state = (PermissionState) results.get(closeWifi);
                                PermissionDlg.putPermission(dlg, closeWifi, state != null && (state.code == 3 || state.code == 1) ? 1 : 2);
                            }
                            // Marks that the entry was just written, so the following block does
                            // not overwrite it with the state-based update.
                            closeWifiChecked = true;
                        }
                    }
                    // If the check did not fire, an existing entry is updated: 4 while disabling,
                    // 5 once disabled, and unchanged in any other state.
                    if (!closeWifiChecked && results.containsKey(closeWifi)) {
                        if (dlg.wifiManager != null && dlg.wifiManager.getWifiState() == 0) {
                            PermissionDlg.putPermission(dlg, closeWifi, 4);
                        } else if (dlg.wifiManager != null && dlg.wifiManager.getWifiState() == 1) {
                            PermissionDlg.putPermission(dlg, closeWifi, 5);
                        }
                    }

                    WifiManager wifiManager;
                    // Opening Wi-Fi is required only when P2P is supported. The assignment inside
                    // the condition reads dlg.wifiManager once for the null and enabled checks.
                    if (ReflectUtils.isP2pSupported() && (wifiManager = dlg.wifiManager) != null && !wifiManager.isWifiEnabled()) {
                        if (dlg.wifiManager != null && dlg.wifiManager.getWifiState() == 2) {
                            PermissionDlg.putPermission(dlg, openWifi, 4);
                        } else {
                            PermissionState state = (PermissionState) results.get(openWifi);
                            PermissionDlg.putPermission(dlg, openWifi, state != null && (state.code == 3 || state.code == 1) ? 1 : 2);
                        }
                    } else if (results.containsKey(openWifi)) {
                        if (dlg.wifiManager != null && dlg.wifiManager.getWifiState() == 2) {
                            PermissionDlg.putPermission(dlg, openWifi, 4);
                        } else if (dlg.wifiManager != null && dlg.wifiManager.getWifiState() == 3) {
                            PermissionDlg.putPermission(dlg, openWifi, 5);
                        }
                    }

                    if (sdk >= 33) {
                        if (!DefaultHolder.DEFAULT_INSTANCE.isGrantedOrUnknown(dlg.context, "android.permission.NEARBY_WIFI_DEVICES")) {
                            PermissionDlg.putPermission(dlg, nearbyDevices, 2);
                        } else if (results.containsKey(nearbyDevices)) {
                            PermissionDlg.putPermission(dlg, nearbyDevices, 5);
                        }
                    }

                    // Both location checks apply only when NetworkState.isLocationNeeded returns
                    // true, unlike the Wi-Fi-mode branch, which only tests the API level.
                    if (NetworkState.isLocationNeeded() && !NetworkState.isLocationEnabled(dlg.context)) {
                        PermissionDlg.putPermission(dlg, locationSystem, 2);
                    } else if (results.containsKey(locationSystem)) {
                        PermissionDlg.putPermission(dlg, locationSystem, 5);
                    }

                    if (NetworkState.isLocationNeeded() && !DefaultHolder.DEFAULT_INSTANCE.isGrantedOrUnknown(dlg.context, "android.permission.ACCESS_FINE_LOCATION")) {
                        PermissionDlg.putPermission(dlg, locationApp, 2);
                    } else if (results.containsKey(locationApp)) {
                        PermissionDlg.putPermission(dlg, locationApp, 5);
                    }

                    // Bluetooth is checked here only when the dialog has Bluetooth on and the
                    // device is on API 26+ or supports P2P; otherwise no open-Bluetooth entry is
                    // touched.
                    if (dlg.bluetoothEnabled && (sdk >= 26 || ReflectUtils.isP2pSupported())) {
                        boolean btPermissionMissing = false;
                        if (sdk >= 31) {
                            for (String permission : AppPermissions.BLUETOOTH_PERMISSIONS) {
                                if (!DefaultHolder.DEFAULT_INSTANCE.isGrantedOrUnknown(dlg.context, permission)) {
                                    btPermissionMissing = true;
                                    break;
                                }
                            }
                        }
                        if (btPermissionMissing) {
                            PermissionState state = (PermissionState) results.get(openBt);
                            PermissionDlg.putPermission(dlg, openBt, state != null && (state.code == 3 || state.code == 1) ? 1 : 2);
                        } else {
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            try {
                                if (adapter != null && !adapter.isEnabled()) {
                                    if (adapter.getState() == 11) {
                                        PermissionDlg.putPermission(dlg, openBt, 4);
                                    } else {
                                        PermissionState state = (PermissionState) results.get(openBt);
                                        PermissionDlg.putPermission(dlg, openBt, state != null && (state.code == 3 || state.code == 1) ? 1 : 2);
                                    }
                                } else if (results.containsKey(openBt)) {
                                    if (adapter != null && adapter.getState() == 11) {
                                        PermissionDlg.putPermission(dlg, openBt, 4);
                                    } else if (adapter != null && adapter.getState() == 12) {
                                        PermissionDlg.putPermission(dlg, openBt, 5);
                                    }
                                }
                            } catch (SecurityException e) {
                                PermissionDlg.putPermission(dlg, openBt, 2);
                            }
                        }
                    }
                }

                // The VPN check runs after both branches, so an active VPN adds code 2 whatever
                // the mode.
                boolean vpnConnected = FileSizeUtils.isVpnConnected();
                ProcessEvent vpn = ProcessEvent.VPN;
                if (vpnConnected) {
                    PermissionDlg.putPermission(dlg, vpn, 2);
                } else if (results.containsKey(vpn)) {
                    PermissionDlg.putPermission(dlg, vpn, 5);
                }
                return;
            }
            case 2:
                break;
            case 3: {
                TransActivity activity = ((FilterHelper) o).activity;
                // Combines the activity's selected items with the items of the select fragment's
                // primary adapter into one new list, leaving both sources unchanged.
                ArrayList sendItems = new ArrayList<>(activity.selectedItems);
                sendItems.addAll(((GiftBoxAdapter) activity.selectFragment.selectController.primary).items);
                // The per-type icon cache is emptied before registering, so registerItems starts
                // with no entries from an earlier selection.
                IconCache.itemsByType.clear();
                TransActivity.registerItems(activity, sendItems);
                break;
            }
            default: {
                // Each call to submitFileTasks gets its own list from UserManager.obtainList, one
                // for the selected items and one for the primary adapter items.
                ArrayList list = UserManager.obtainList();
                TransActivity activity = (TransActivity) o;
                // The items are passed as copies, so later changes to selectedItems do not alter
                // what was submitted.
                TransActivity.submitFileTasks(activity, list, new ArrayList<>(activity.selectedItems));
                ArrayList secondList = UserManager.obtainList();
                TransActivity.submitFileTasks(activity, secondList, new ArrayList<>(((GiftBoxAdapter) activity.selectFragment.selectController.primary).items));
                return;
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // The follow-up is chosen by the same kind as in run. The Exception parameter is never
        // read in any branch.
        switch (this.kind) {
            case 0:
                // HtmlUtils is reset before the adapter's sessions, groups, entries and entry map
                // are emptied. notifyDataSetChanged then redraws the now-empty list, and
                // updateListVisibility receives false.
                HtmlUtils.reset();
                ((CopyOnWriteArrayList) ((HistoryTransFragment) this.target).adapter.data.sessions).clear();
                ((CopyOnWriteArrayList) ((HistoryTransFragment) this.target).adapter.data.groups).clear();
                ((ArrayList) ((HistoryTransFragment) this.target).adapter.data.entries).clear();
                ((HashMap) ((HistoryTransFragment) this.target).adapter.data.entryMap).clear();
                ((HistoryTransFragment) this.target).adapter.notifyDataSetChanged();
                ((HistoryTransFragment) this.target).updateListVisibility(false);
                break;
            // Swaps the loading view for the list and fills the adapter with a fresh list of the
            // map values built in run, so later map changes do not alter the shown items.
            case 1:
                ((PermissionDlg) this.target).recyclerView.setVisibility(View.VISIBLE);
                ((PermissionDlg) this.target).loadingView.setVisibility(View.GONE);
                ((PermissionDlg) this.target).permissionAdapter.setItems(new ArrayList<>(((PermissionDlg) this.target).resultMap.values()));
                // The next button is only touched when popupHelper is set. It is enabled while the
                // Wi-Fi check, or in Bluetooth mode the Bluetooth check, reports not ready.
                if (((PermissionDlg) this.target).popupHelper != null) {
                    if (((PermissionDlg) this.target).wifiEnabled) {
                        ((PermissionDlg) this.target).nextButton.setEnabled(!FileUtils.isWifiReady(((PermissionDlg) this.target).context));
                    } else {
                        ((PermissionDlg) this.target).nextButton.setEnabled(!FileUtils.isBluetoothReady(((PermissionDlg) this.target).context, ((PermissionDlg) this.target).bluetoothEnabled));
                    }
                }
                break;
            case 2:
                // An empty result set hides the result list and shows the no-item view, and
                // returns at once; a non-empty set changes nothing here.
                if (((SearchView) ((ConfirmListener) this.target).view).items.isEmpty()) {
                    ((SearchView) ((ConfirmListener) this.target).view).resultList.setVisibility(View.GONE);
                    ((SearchView) ((ConfirmListener) this.target).view).noItemView.setVisibility(View.VISIBLE);
                    return;
                }
                break;
            // Marks the activity as paused before launching the next screen.
            case 3:
                ((FilterHelper) this.target).activity.paused = true;
                // WebTransActivity is chosen when isSendWeb is true, otherwise JioShareActivity.
                // The result is requested with code 25, so it comes back through the activity's
                // onActivityResult.
                Intent intent = new Intent(((FilterHelper) this.target).activity, ((FilterHelper) this.target).activity.isSendWeb() ? WebTransActivity.class : JioShareActivity.class);
                ((FilterHelper) this.target).activity.startActivityForResult(intent, 25);
                break;
            default:
                // Posts a UiTask of kind 21 for this task after a 500 ms delay.
                UiTask runnable = new UiTask(21, this);
                DelayedTaskUtils.executeDelayed(runnable, 500L);
                break;
        }
    }
}
