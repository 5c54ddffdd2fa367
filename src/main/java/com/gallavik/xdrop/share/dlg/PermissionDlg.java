/*
 * Permission guide dialog that lists permission entries in a RecyclerView and keeps them current.
 * The constructor registers a StateChangeReceiver for Wi-Fi and Bluetooth state broadcasts and a
 * content observer on the location providers setting. It then inflates the layout, builds the
 * adapter from the two flags it was given, turns off back-key and click dismissal, and starts a
 * first refresh. Each refresh runs as a PermissionRefreshTask on ThreadUtils, and the refreshing
 * flag keeps a second task from being queued while one is pending. Both listeners stay registered
 * until unregisterReceivers detaches them.
 */
package com.gallavik.xdrop.share.dlg;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavik.xdrop.LocationSettingsObserver;
import com.gallavik.xdrop.PermissionAdapter;
import com.gallavik.xdrop.PermissionEntry;
import com.gallavik.xdrop.PermissionPopupHelper;
import com.gallavik.xdrop.PermissionRefreshTask;
import com.gallavik.xdrop.PermissionState;
import com.gallavik.xdrop.PermissionType;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.StateChangeReceiver;
import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.ViewUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description:权限引导弹窗，监听 WiFi、蓝牙与定位设置的变化并刷新权限列表；不可通过返回键或点击关闭。
 *
 */

@SuppressLint("ViewConstructor")
public class PermissionDlg extends BaseDlg {

    /**
     * Raw LinkedHashMap keyed by PermissionType, so iteration follows first insertion order.
     * Putting the same type again replaces its entry without moving it.
     */
    final public Map permissionMap = new LinkedHashMap();

    public PermissionAdapter adapter;
    public View contentView;
    public RecyclerView recyclerView;
    public final LocationSettingsObserver locationObserver = new LocationSettingsObserver(this, null);
    public PermissionPopupHelper permissionPopupHelper;
    public WifiManager wifiManager;
    public StateChangeReceiver stateReceiver;
    public boolean wifiEnabled;
    public boolean bluetoothEnabled;
    /**
     * requestRefresh only sets this flag. Until something resets it to false, every further
     * refresh request is ignored.
     */
    public boolean refreshing = false;

    public void refresh() {
        requestRefresh();
    }

    /**
     * Exceptions are swallowed, so a repeated call ends quietly even though Android throws for a
     * receiver that is no longer registered.
     */
    public void unregisterReceivers() {
        try {
            context.getContentResolver().unregisterContentObserver(locationObserver);
            if (stateReceiver != null && context != null) {
                // Unregistered through the application context because that is the context it was
                // registered on.
                context.getApplicationContext().unregisterReceiver(stateReceiver);
            }
        } catch (Exception unused) {
        }
    }

    public final void requestRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        ThreadUtils.execute(new PermissionRefreshTask(this));
    }

    /**
     * Static forwarder to requestRefresh for callers that hold the dialog.
     */
    public static void refreshFrom(PermissionDlg permissionDialog) {
        permissionDialog.requestRefresh();
    }

    public PermissionDlg(@NonNull Context context,
                         boolean isSender,
                         boolean bluetoothEnabled) {
        super(context);
        // Runs after BaseDlg.init, so this background replaces the one the base class applied.
        ViewUtils.applyBackgroundAttr(this, 2130968838);
        stateReceiver = new StateChangeReceiver(this);
        wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // isSender is stored as wifiEnabled and passed on to the adapter below.
        wifiEnabled = isSender;
        this.bluetoothEnabled = bluetoothEnabled;
        if (stateReceiver != null && context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Registered on the application context, not the dialog's context. unregisterReceivers
            // removes it through that same context.
            context.getApplicationContext().registerReceiver(stateReceiver, intentFilter);
        }
        // The false argument means only changes to this exact setting URI are reported, not
        // changes to its descendants.
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(
                "location_providers_allowed"), false, locationObserver);
        inflate(context, 2131361983, this);
        contentView = findViewById(R.id.content_view);
        recyclerView = (RecyclerView) findViewById(R.id.permission_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PermissionAdapter(wifiEnabled, bluetoothEnabled);
        recyclerView.setAdapter(adapter);
        // With both flags off, the dialog can only be closed from code.
        setBackCancel(false);
        setClickCancel(false);
        // The first refresh runs on a background thread, so the list may fill in after the
        // constructor returns.
        requestRefresh();

    }

    public void setPermissionPopupHelper(PermissionPopupHelper permissionPopupHelper) {
        this.permissionPopupHelper = permissionPopupHelper;
    }

    /**
     * Wraps the type and state in a new PermissionEntry and replaces any entry already held for
     * that type.
     */
    public final void putPermission(PermissionType type, PermissionState state) {
        PermissionEntry pd = new PermissionEntry();
        pd.type = type;
        pd.state = state;
        permissionMap.put(type, pd);
    }

    @Override
    public String getDlgId() {
        return "permission_dlg";
    }

}
