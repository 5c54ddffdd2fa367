/*
 * Builds a full-view permission panel listing Wi-Fi, Bluetooth and location-related requirements
 * through a PermissionAdapter. At construction it registers a receiver for hotspot, Wi-Fi and
 * Bluetooth state broadcasts and a content observer on the location-providers setting. It then
 * inflates the list and schedules an immediate refresh task on the pool. The next button defers to
 * a HotspotPresenter that must be set beforehand. putPermission records a PermissionState per
 * ProcessEvent in a synchronized insertion-ordered map.
 */
package com.gallavik.xdrop.trans.dlg;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavik.xdrop.ActionTask;
import com.gallavik.xdrop.AndroidCompat;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.HotspotPresenter;
import com.gallavik.xdrop.PermissionAdapter;
import com.gallavik.xdrop.PermissionState;
import com.gallavik.xdrop.ProcessEvent;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SettingsObserver;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.WifiStateReceiver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class PermissionDlg extends BaseDlg implements View.OnClickListener {
	public static final int DEFAULT_FLAG;
	public final TextView nextButton;
	public final View loadingView;
	public final RecyclerView recyclerView;
	public final PermissionAdapter permissionAdapter;
	public final WifiManager wifiManager;
	public final SettingsObserver settingsObserver;
	public final WifiStateReceiver wifiReceiver;
	public final Map resultMap;
	public HotspotPresenter popupHelper;
	public final boolean wifiEnabled;
	public final boolean bluetoothEnabled;

	static {
		DEFAULT_FLAG = 0;
	}

	public PermissionDlg(Context context, boolean wifiEnabled, boolean bluetoothEnabled) {
		super(context);
		this.settingsObserver = new SettingsObserver(this);
		// Collections.synchronizedMap makes each put and get lock the map. LinkedHashMap keeps the
		// first insertion order even when a key is put again.
		this.resultMap = Collections.synchronizedMap(new LinkedHashMap());
		// This runs after BaseDlg.init, so the white background replaces the mask color set there.
		AppUtils.setBackgroundSafe(this, R.color.white);
		this.wifiReceiver = new WifiStateReceiver(this);
		Context appContext = this.context.getApplicationContext();
		// The Wi-Fi service is obtained from the application context, not the dialog's context.
		this.wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		this.wifiEnabled = wifiEnabled;
		this.bluetoothEnabled = bluetoothEnabled;
		WifiStateReceiver receiver = this.wifiReceiver;
		if (receiver != null && this.context != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			// From API 33, registration goes through AndroidCompat.registerNotExported. Older
			// versions use plain registerReceiver on the application context.
			if (Build.VERSION.SDK_INT >= 33) {
				AndroidCompat.registerNotExported(this.context.getApplicationContext(), receiver, filter);
			} else {
				this.context.getApplicationContext().registerReceiver(receiver, filter);
			}
		}
		ContentResolver resolver = this.context.getContentResolver();
		Uri uri = Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// With notifyForDescendants false, only changes to this exact setting URI reach the
		// observer.
		resolver.registerContentObserver(uri, false, this.settingsObserver);
		inflate(context, R.layout.share_discover_popup_permission, this);
		loadingView = this.findViewById(R.id.loading_view);
		recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// The adapter is built from the two flags passed to the constructor.
		permissionAdapter = new PermissionAdapter(this.wifiEnabled, this.bluetoothEnabled);
		recyclerView.setAdapter(this.permissionAdapter);
		nextButton = findViewById(R.id.permission_next_btn);
		nextButton.setOnClickListener(this);
		// The panel cannot be dismissed with back or by tapping. The user must proceed through the
		// next button.
		this.setBackCancel(false);
		this.setClickCancel(false);
		this.setClickable(true);
		this.setFocusable(true);
		scheduleRefresh(0L);
	}

	@Override
	public String getDlgId() {
		return "permission_dlg";
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.permission_next_btn) {
			// setPermissionPopupHelper must be called before the first tap on next.
			this.popupHelper.onNext();
		}
	}

	public void setPermissionPopupHelper(HotspotPresenter popupHelper) {
		this.popupHelper = popupHelper;
	}

	public static void putPermission(PermissionDlg dlg, ProcessEvent event, int code) {
		PermissionState state = new PermissionState();
		state.event = event;
		state.code = code;
		// A second call for the same event replaces the earlier state.
		dlg.resultMap.put(event, state);
	}

	public final synchronized void scheduleRefresh(long delay) {
		// The method is synchronized on this dialog, and the constructor calls it with a delay of
		// 0 so the first refresh runs as soon as the pool takes it.
		TaskExecutor.postWithPool(new ActionTask(1, this), delay, 0L);
	}
}
