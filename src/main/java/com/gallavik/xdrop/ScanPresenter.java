package com.gallavik.xdrop;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.dlg.BaseDlg;
import com.gallavik.xdrop.trans.found.dlg.ConnectRocketDlg;
import com.gallavik.xdrop.trans.found.dlg.MoreDeviceDlg;
import com.gallavik.xdrop.trans.found.view.ScanDeviceView;
import com.gallavik.xdrop.trans.found.view.ScanRadarAnimView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The sender's discovery page: scans for phones that announce their hotspot in the app's format
 * (Wi-Fi scan results, and Bluetooth names through HotspotManager2), shows them around the radar,
 * and joins the one the user taps. FoundFragment builds it and sets its views and helpers.
 *
 * <p>state: 1 scanning, 5 connecting, 4 joined and waiting for the other phone's answer,
 * 6 answered (the page is done).
 */
public final class ScanPresenter extends DialogScreen {
    /** Pause between two scan rounds. */
    public static final long SCAN_INTERVAL_MS = 5000L;
    /** A connect attempt that takes longer is given up. */
    public static final long CONNECT_TIMEOUT_MS = 30000L;
    /** Slots around the radar; more phones go behind the "more" item. */
    public static final int VISIBLE_SLOTS = 5;

    public final FrameLayout rootView;
    public final DlgManager dlgManager;
    public BaseFragment2 fragment;

    public int state;
    public ScanTask scanTask;
    public boolean started;
    public boolean firstScan;
    public boolean permissionGranted;
    /** True while the permission checklist is shown (ScanHelper's callback). */
    public boolean checked;
    /** True once a phone was joined; no more scanning. */
    public boolean finished;

    public WeakRefHandler handler;
    public WeakRefListener deviceListener;
    public WeakRefReceiver receiver;
    public ScanCallback callback;
    public ScanHelper scanHelper;

    public ScanRadarAnimView radarView;
    public ScanDeviceView deviceView;
    public ScanDeviceView scanDeviceView;
    public TextView qrCodeView;

    /** Phones found, by SSID, in the order first seen. */
    public final LinkedHashMap<String, DeviceInfo2> found = new LinkedHashMap<>();
    public DeviceInfo2 connecting;
    public ConnectRocketDlg rocketDlg;
    /** A popup the page shows over the radar; the QR-code button dismisses it. */
    public PopupWindow popup;
    private boolean receiverRegistered;
    private boolean callbackRegistered;
    /** Hears the users of the peer channel: the other phone refusing (going offline) or taking us in. */
    public final TransEventHandler sessionListener = new TransEventHandler(1);

    public ScanPresenter(FragmentActivity activity, FrameLayout rootView, IntHolder dlgManager, int role, boolean autoStart) {
        super(activity, rootView, dlgManager, role, autoStart);
        this.rootView = rootView;
        this.dlgManager = dlgManager;
        sessionListener.contextRef = new java.lang.ref.WeakReference<>(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.share_discover_page_scan;
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.share_discover_scan_pop_title);
    }

    /** Starts the page: scanning, Bluetooth discovery and the radar. */
    @Override
    public void bindViews() {
        scanDeviceView = deviceView;
        fragment = host;
        started = true;
        UserManager.register(sessionListener);
        startScanning();
    }

    /** Closes the page for good (see DialogScreen). */
    @Override
    public void onShow() {
        visible = true;
        UserManager.unregister(sessionListener);
        stopScanning();
        if (scanHelper != null) {
            scanHelper.stop();
        }
        if (rocketDlg != null) {
            dlgManager.dismissDlg(rocketDlg);
            rocketDlg = null;
        }
        if (HotspotManager2.isReady()) {
            HotspotManager2 bt = HotspotManager2.getInstance();
            if (bt.listener == deviceListener) {
                bt.listener = null;
                if (bt.state == 2) {
                    bt.stop();
                }
            }
        }
    }

    /** Pauses: no scanning while the page is not shown. */
    @Override
    public void onHide() {
        stopScanning();
    }

    /** Resumes: scanning again unless closed or done. */
    @Override
    public void onDestroy() {
        if (started && !visible && !finished) {
            startScanning();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scanHelper != null) {
            scanHelper.resume();
        }
    }

    private boolean active;

    private void startScanning() {
        active = true;
        registerReceiver();
        registerCallback();
        if (HotspotManager2.isBluetoothReady()) {
            HotspotManager2 bt = HotspotManager2.getInstance();
            bt.listener = deviceListener;
            bt.startDiscovery();
        }
        if (radarView != null) {
            radarView.start();
        }
        restart();
    }

    private WifiManager wifiManager() {
        return (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private void registerReceiver() {
        if (receiver != null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            AndroidCompat.registerExported(activity.getApplicationContext(), receiver, filter);
            receiverRegistered = true;
        }
    }

    private void registerCallback() {
        WifiHotspotController controller = controller();
        if (controller != null && callback != null && !callbackRegistered) {
            controller.listeners.add(callback);
            callbackRegistered = true;
        }
    }

    private WifiHotspotController controller() {
        return service instanceof TranService ? ((TranService) service).transService : null;
    }

    private void stopScanning() {
        active = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (scanTask != null) {
            scanTask.cancel();
        }
        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                activity.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
        WifiHotspotController controller = controller();
        if (controller != null && callbackRegistered) {
            controller.listeners.remove(callback);
            callbackRegistered = false;
        }
        if (radarView != null) {
            // angle -1 is the radar's stopped state
            radarView.angle = -1;
        }
    }

    /** Starts scanning again unless the checklist is shown or a phone was joined. */
    public void restart() {
        if (finished || checked || !active) {
            return;
        }
        state = 1;
        if (handler != null) {
            handler.removeMessages(WeakRefHandler.MSG_SCAN);
        }
        scan();
    }

    /** One scan round: a Wi-Fi scan whose results are read in a ScanTask; the next round follows. */
    public void scan() {
        if (finished || !active || state != 1) {
            return;
        }
        if (!PermissionUtils.isGranted(activity)) {
            permissionGranted = false;
            if (scanHelper != null) {
                scanHelper.start(true);
            }
            return;
        }
        permissionGranted = true;
        WifiManager wm = wifiManager();
        if (wm != null) {
            try {
                wm.startScan();
            } catch (SecurityException ignored) {
            }
        }
        ScanTask task = new ScanTask(this, 0);
        this.scanTask = task;
        TaskExecutor.execute(task);
        if (handler != null) {
            handler.sendEmptyMessageDelayed(WeakRefHandler.MSG_SCAN, SCAN_INTERVAL_MS);
        }
    }

    /** Worker thread: the phones in the latest scan results, in the app's format or known over Bluetooth. */
    public List<DeviceInfo2> readScanResults() {
        List<DeviceInfo2> devices = new ArrayList<>();
        WifiManager wm = wifiManager();
        List<ScanResult> results;
        try {
            results = wm == null ? null : wm.getScanResults();
        } catch (SecurityException e) {
            results = null;
        }
        if (results == null) {
            return devices;
        }
        for (ScanResult result : results) {
            DeviceInfo2 device = deviceOf(result);
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** The phone a scan result announces, or null (see WifiScanHandler for the same rule). */
    public static DeviceInfo2 deviceOf(ScanResult result) {
        String ssid = result.SSID;
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        boolean secured = WifiProfile.securityTypeOf(result) != 0;
        DeviceInfo2 device;
        if (!SsidCodec.matches(SsidCodec.FORMAT, ssid)) {
            device = secured && HotspotManager2.isAvailable() ? HotspotManager2.getInstance().findBySsid(ssid) : null;
        } else {
            device = SsidCodec.decode(ssid);
            if (device != null && secured) {
                DeviceInfo2 known = HotspotManager2.isAvailable() ? HotspotManager2.getInstance().findBySsid(ssid) : null;
                if (known == null) {
                    return null;
                }
                device.password = known.password;
                device.connectionType = "bt";
            }
        }
        if (device != null) {
            device.transport = "wifi";
            if (device.ssid == null) {
                device.ssid = ssid;
            }
        }
        return device;
    }

    /** Main thread: a scan round finished. */
    public void onScanRound(ScanTask task, List devices) {
        if (task != scanTask || finished) {
            return;
        }
        firstScan = false;
        onServiceDevices(devices);
    }

    public void onScanResultsAvailable() {
        if (active && !finished && state == 1) {
            ScanTask task = new ScanTask(this, 0);
            this.scanTask = task;
            TaskExecutor.execute(task);
        }
    }

    public void onBluetoothDeviceFound() {
        // A new Bluetooth name may carry the credentials of a hotspot already seen.
        onScanResultsAvailable();
    }

    public void onWifiDisabled() {
        if (!finished && scanHelper != null) {
            scanHelper.start(true);
        }
    }

    /** Main thread: the phones found now (DeviceInfo2); the list around the radar follows it. */
    public void onServiceDevices(List devices) {
        if (finished) {
            return;
        }
        LinkedHashMap<String, DeviceInfo2> now = new LinkedHashMap<>();
        for (Object o : devices) {
            if (o instanceof DeviceInfo2) {
                DeviceInfo2 d = (DeviceInfo2) o;
                String key = d.ssid != null ? d.ssid : d.deviceId;
                if (key != null) {
                    now.put(key, d);
                }
            }
        }
        found.clear();
        found.putAll(now);
        showDevices(new ArrayList<>(now.values()));
    }

    /** Puts the phones into the radar's slots; the sixth and later go behind the "more" item. */
    public void showDevices(List<DeviceInfo2> devices) {
        ScanDeviceView view = this.deviceView;
        if (view == null) {
            return;
        }
        view.devices.clear();
        view.devices.addAll(devices);
        view.visibleDevices.clear();
        int slots = Math.min(VISIBLE_SLOTS, view.deviceViews.size());
        for (int i = 0; i < view.deviceViews.size(); i++) {
            View slot = (View) view.deviceViews.get(i);
            DeviceInfo2 device = i < slots && i < devices.size() ? devices.get(i) : null;
            Object old = slot.getTag();
            if (device != null) {
                view.visibleDevices.add(device);
                if (!(old instanceof DeviceInfo2) || !TextUtils.equals(((DeviceInfo2) old).ssid, device.ssid)
                        || slot.getVisibility() != View.VISIBLE) {
                    slot.setTag(device);
                    view.pendingQueue.add(new ViewVisibility(slot, true));
                }
            } else if (slot.getVisibility() == View.VISIBLE) {
                slot.setTag(null);
                view.pendingQueue.add(new ViewVisibility(slot, false));
            }
        }
        View more = view.moreView;
        if (more != null) {
            boolean needMore = devices.size() > slots;
            if (needMore && more.getVisibility() != View.VISIBLE) {
                more.setTag(more);
                view.pendingQueue.add(new ViewVisibility(more, true));
            } else if (!needMore && more.getVisibility() == View.VISIBLE) {
                view.pendingQueue.add(new ViewVisibility(more, false));
            }
        }
        BaseDlg moreDlg = dlgManager.findDlg("more_device");
        if (moreDlg != null) {
            ((MoreDeviceDlg) moreDlg).setDevices(view.getDevices());
        }
        if (view.pendingCount == 0) {
            view.animateNext();
        }
    }

    /** The user chose a phone: scanning stops and the rocket shows while its hotspot is joined. */
    public static void onDeviceClick(ScanPresenter presenter, DeviceInfo2 device) {
        if (presenter == null || device == null || presenter.state == 5 || presenter.state == 4 || presenter.finished) {
            return;
        }
        presenter.connect(device);
    }

    public void connect(DeviceInfo2 device) {
        BaseDlg moreDlg = dlgManager.findDlg("more_device");
        if (moreDlg != null) {
            dlgManager.dismissDlg(moreDlg);
        }
        setStatus(5);
        connecting = device;
        if (handler != null) {
            handler.removeMessages(WeakRefHandler.MSG_SCAN);
            handler.sendEmptyMessageDelayed(WeakRefHandler.MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);
        }
        ConnectRocketDlg dlg = new ConnectRocketDlg(activity);
        rocketDlg = dlg;
        dlgManager.showDlg(dlg);
        dlg.showConnecting(device);
        WifiHotspotController controller = controller();
        boolean started = controller != null && controller.start(device, "scan", false);
        if (!started) {
            onConnectResult(false);
        }
    }

    /** The join ended: on success the page waits for the other phone's answer; otherwise scanning goes on. */
    public void onConnectResult(boolean joined) {
        if (state != 5 && (joined || state != 4)) {
            return;
        }
        if (handler != null) {
            handler.removeMessages(WeakRefHandler.MSG_CONNECT_TIMEOUT);
        }
        if (joined) {
            setStatus(4);
            return;
        }
        if (rocketDlg != null) {
            dlgManager.dismissDlg(rocketDlg);
            rocketDlg = null;
        }
        connecting = null;
        state = 1;
        restart();
    }

    public void onConnectTimeout() {
        onConnectResult(false);
    }

    /** 1 scanning, 5 connecting, 4 waiting for the answer, 6 answered: the page stops scanning for good. */
    public void setStatus(int status) {
        this.state = status;
        if (status == 6) {
            finished = true;
            stopScanning();
            if (rocketDlg != null) {
                dlgManager.dismissDlg(rocketDlg);
                rocketDlg = null;
            }
        }
    }
}
