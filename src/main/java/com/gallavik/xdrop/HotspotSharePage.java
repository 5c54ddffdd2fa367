/*
 * Drives the receive screen, which shows a QR code carrying this device's network name, address
 * and port. startServer registers the status and connection callbacks, starts discovery, records
 * startTime and queues timeout messages. Server failures come in through onServerEvent and
 * handleHotspotResult, which call setState. Each change goes through refreshUi, which sets the
 * hint text, and then updateStateView, which swaps the loading radar for the QR view, sets screen
 * brightness and may pop up the receive tip. The visible flag, set in onShow, makes bindViews and
 * startServer return at once, and onShow also removes both callbacks and all pending messages.
 */
package com.gallavik.xdrop;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.found.view.WaveRadarRippleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HotspotSharePage extends DialogScreen {
    public final WaveRadarRippleView radarView;
    public final View qrCodeView;
    public final View loadingView;
    public final TextView wifiNameText;
    public final TextView wifiPwdText;
    public final ImageView qrCodeImage;
    public final HotspotController shareInfoView;
    public final HotspotPresenter permissionHelper;
    /**
     * Carries the 257 and 258 messages that startServer queues at 5 and 10 seconds; stopServer and
     * onShow remove them.
     */
    public final WeakHandler handler;

    /**
     * Receive tip popup. onPause and the non-QR states of updateStateView dismiss it and set it
     * back to null.
     */
    public PopupWindow recvTipWindow;

    public final StatusCallback statusCallback;

    public final TransEventHandler connectionCallback;

    /**
     * Current page state. setState changes it, and refreshUi maps it through StringUtils.toMode to
     * pick the view.
     */
    public int state = 1;
    /**
     * Set by startServer. refreshUi measures elapsed time from it, and while it is 0 the elapsed
     * time counts as 0.
     */
    public long startTime;
    public final ArrayList items = new ArrayList();
    public final ArrayList listeners = new ArrayList();
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public HotspotSharePage(FragmentActivity activity, FrameLayout host, IntHolder sharedState, int pageType, boolean save) {
        super(activity, host, sharedState, pageType, save);
        // The status callback, event handler and handler hold the page only through
        // WeakReferences, so they do not keep it reachable by themselves.
        StatusCallback callback = new StatusCallback(0);
        callback.pageRef = new WeakReference<>(this);
        this.statusCallback = callback;
        TransEventHandler eventHandler = new TransEventHandler(0);
        eventHandler.contextRef = new WeakReference<>(this);
        this.connectionCallback = eventHandler;
        WeakHandler weakHandler = new WeakHandler();
        weakHandler.ref = new WeakReference<>(this);
        this.handler = weakHandler;
        ReflectUtils.active = false;

        AppUtils.setBackgroundSafe(this.container, R.drawable.common_background_color);

        //载入本地头像操作
        ImageView iconView = (ImageView) this.container.findViewById(R.id.qr_code_icon);
        AvatarImageLoader.loadLocalAvatar(this.activity, iconView);

        this.radarView = (WaveRadarRippleView) this.container.findViewById(R.id.wave_radar); //雷达动画
        this.loadingView = this.container.findViewById(R.id.qr_code_loading_view); //加载界面
        this.qrCodeView = this.container.findViewById(R.id.qr_code_view); //二维码界面
        this.qrCodeImage = (ImageView) qrCodeView.findViewById(R.id.wifi_qrcode); //二维码图片
        ((TextView) this.qrCodeView.findViewById(R.id.qr_code_nick_name)).setText(UserSettings.getNickName());

        this.wifiNameText = (TextView) this.qrCodeView.findViewById(R.id.wifi_name);//Wifis设备名
        this.wifiPwdText = (TextView) this.qrCodeView.findViewById(R.id.wifi_pwd);

        this.shareInfoView = new HotspotController(activity);
        FragmentActivity context = this.activity;
        this.permissionHelper = new HotspotPresenter(context, this.dialogHolder, true);

        // The permission helper starts, and enabled is set, only when this check passes. Its
        // listener is set after it, so the server starts from bindViews, once the page has its service.
        if (DateUtils.isAvailable(context, true)) {
            System.currentTimeMillis();
            super.enabled = true;
            this.permissionHelper.start();
        }
        this.permissionHelper.listener = new ErrorReporter(14, this);
    }

    /**
     * Wakes every thread waiting on the service's started monitor. notifyAll must run while that
     * monitor is held, or it throws IllegalMonitorStateException, and the presenter must be a
     * TranService for the cast to work.
     */
    public static void refreshForeground(HotspotSharePage page) {
        TranService service = (TranService) page.presenter;
        synchronized (service.started) {
            service.started.notifyAll();
        }
        ReflectUtils.active = false;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.share_discover_page_hotspot;
    }

    @Override
    public final void bindViews() {
        // Runs only while the page is not visible. The presenter task is posted after a 200 ms
        // delay.
        if (!visible) {
            // Draws the current state, 1 by default, before the presenter task runs.
            this.refreshUi(state);
            TaskExecutor.postTask(new PresenterTask(this, 0), 200L, 0L);
            BaseActivity.applyNavigationBarStyle(this.activity, R.color.primary_dark_color, false);
        }
    }

    @Override
    public final void onShow() {
        // Set first, so that later bindViews and startServer calls do nothing.
        this.visible = true;
        Handler handler = this.handler;
        handler.removeMessages(257);
        handler.removeMessages(258);
        // removeCallbacksAndMessages(null) clears every pending message and runnable on this
        // handler, not only 257 and 258.
        handler.removeCallbacksAndMessages(null);
        UserManager.unregister(connectionCallback);
        if (navigator != null) {
            navigator.unregister(statusCallback);
        }
        TaskExecutor.postTaskNow(new PresenterTask(this, 1));
        if (HotspotManager2.isAvailable()) {
            HotspotManager2.getInstance().release();
        }
        if (radarView != null) {
            radarView.stop();
        }
        if (permissionHelper != null) {
            // The listener set in the constructor is cleared before stop, so anything the helper
            // reports afterwards is not routed to this page.
            permissionHelper.listener = null;
            permissionHelper.stop();
        }
        if (presenter != null) {
            ((TranService) presenter).setDebugEnabled(false);
        }
    }

    @Override
    public final void onPause() {
        this.resumed = false;
        if (radarView != null) {
            radarView.stop();
        }
        Activity activity = this.activity;
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // -1 drops this window's brightness override, so the system setting applies again
            // after the full brightness used for the QR code.
            lp.screenBrightness = -1.0f;
            this.activity.getWindow().setAttributes(lp);
        }
        if (this.recvTipWindow != null) {
            this.recvTipWindow.dismiss();
            this.recvTipWindow = null;
        }
    }

    @Override
    public final void onHide() {
        if (radarView != null) {
            radarView.stop();
        }
    }

    @Override
    public final void onDestroy() {
        // The radar restarts only while enabled is false; the constructor sets enabled only when
        // its availability check passes.
        if (radarView != null && !enabled) {
            radarView.start();
        }
        // The helper is resumed only if a dialog tagged permission_dlg is still held by the dialog
        // holder.
        if (this.dialogHolder.findDialog("permission_dlg") != null && permissionHelper != null) {
            permissionHelper.resume();
        }
    }

    @Override
    public final void onResume() {
        this.resumed = true;
        if (radarView != null && !enabled) {
            radarView.start();
        }
    }

    /**
     * Makes the device discoverable over Bluetooth for the current hotspot. It needs a navigator,
     * a device with a non-empty password and an available HotspotManager2, and otherwise returns
     * without change.
     */
    public final void enableHotspotDiscovery() {
        if (navigator == null) {
            return;
        }

        DeviceInfo2 deviceInfo = navigator.getDevice();
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.password) || !HotspotManager2.isAvailable()) {
            return;
        }
        HotspotManager2 hotspotManager = HotspotManager2.getInstance();
        try {
            // State is set to 3 before any other step, so a second call does nothing even if the
            // steps below fail.
            if (hotspotManager.state != 3) {
                hotspotManager.state = 3;
                hotspotManager.device = deviceInfo;
                BluetoothAdapter btAdapter = hotspotManager.btAdapter;
                if (btAdapter != null) {
                    try {
                        // The adapter's current name is kept in originalName before discovery
                        // starts. A SecurityException from the adapter is ignored, and discovery
                        // is still started below.
                        if (HotspotManager2.isSdkCompatible()) {
                            hotspotManager.originalName = btAdapter.getName();
                            Object result = null;
                            int timeout;
                            try {
                                try {
                                    result = ReflectUtils.invoke(btAdapter, "getDiscoverableTimeout", null, null);
                                } catch (Exception e) {
                                }
                                // a failed lookup leaves result null, so unboxing lands in the outer catch
                                timeout = (Integer) result;
                            } catch (Throwable e2) {
                                e2.printStackTrace();
                                // When the timeout cannot be read, 0 is stored.
                                timeout = 0;
                            }
                            hotspotManager.timeout = timeout;
                        }
                    } catch (SecurityException e3) {
                    }
                }
                hotspotManager.startDiscoverable();
                TaskExecutor.postTaskNow(hotspotManager.discoveryTask);
            }
        } catch (Throwable th) {
            // Any other failure goes to ErrorReporter.report instead of reaching the caller. State
            // is already 3 by then, so later calls still skip.
            ErrorReporter.report(AppContext.context, th);
        }
    }

    public final void onServerEvent(String type) {
        // Other event types are ignored. The presenter's own debug flag is passed, so the
        // comparison in handleHotspotResult matches unless the flag changes between the two reads.
        if ("hotspot_failed".equals(type) || "server_failed".equals(type)) {
            handleHotspotResult(((TranService) presenter).isDebugEnabled());
        }
    }

    public final void handleHotspotResult(boolean debugEnabled) {
        // True when the argument equals the presenter's debug flag: true with true matches, true
        // with false does not.
        boolean matched = !(((TranService) presenter).isDebugEnabled() ^ debugEnabled);
        // Only a connection manager in state 3 with matching flags moves the page to state 3.
        // Otherwise the page drops to state 1 and a HotspotTask is posted with the same flag and
        // 3.
        if (((TranService) this.navigator.service).connectionManager.state == 3 && matched) {
            setState(3);
            return;
        }
        setState(1);
        TaskExecutor.postTaskNow(new HotspotTask(this, debugEnabled, 3));
    }

    public final void setState(int state) {
        // Repeated calls with the current state do nothing, so refreshUi runs only on a real
        // change.
        if (this.state != state) {
            this.state = state;
            this.refreshUi(state);
        }
    }

    public final void startServer(boolean debug) {
        if (visible) {
            return;
        }
        ((TranService) this.presenter).setDebugEnabled(debug);
        this.navigator.register(this.statusCallback);
        UserManager.register(this.connectionCallback);
        TranService service = (TranService) this.navigator.service;
        // compareAndSet lets only the first caller start discovery; later calls leave the running
        // manager alone.
        if (service.connectionManager.started.compareAndSet(false, true)) {
            service.connectionManager.running = true;
            service.connectionManager.startDiscovery();
        }
        ((Monitor) service.messageRegistry.helper.monitor).syncUsers = true;
        // startTime and the 5 s and 10 s messages line up with the 5000 ms and 10000 ms elapsed
        // checks in refreshUi.
        this.startTime = System.currentTimeMillis();
        Handler handler = this.handler;
        handler.sendEmptyMessageDelayed(257, 5000L);
        handler.sendEmptyMessageDelayed(258, 10000L);
        ToastUtil.active = true;
    }

    public final void stopServer() {
        Handler handler = this.handler;
        handler.removeMessages(257);
        handler.removeMessages(258);
        if (this.navigator != null) {
            // The status callback is removed before navigator.stop is called.
            this.navigator.unregister(this.statusCallback);
        }
        if (this.listener != null) {
            ((Monitor) ((TranService) this.listener.target).messageRegistry.helper.monitor).syncUsers = false;
        }
        if (this.navigator != null) {
            this.navigator.stop();
        }
        Context context = this.activity;
        if (context != null) {
            // The notification with this id is cancelled, through the service named by
            // Context.NOTIFICATION_SERVICE, and channelId is reset to 1 only when
            // StringUtils.toMode of channelId is at most 1.
            int state = StringUtils.toMode(ShareNotifier.channelId);
            if (state <= 1) {
                ((NotificationManager) context.getSystemService("notification")).cancel(53672839);
                ShareNotifier.channelId = 1;
            }
        } else {
            int channelId = ShareNotifier.channelId;
        }
        ToastUtil.active = false;
    }

    /**
     * Modes 0, 1 and 3 show the loading radar and undo the QR-only changes. Mode 2 shows the QR
     * view and may pop up the receive tip, and other modes change nothing.
     */
    public final void updateStateView(int stateFilter) {
        switch (StringUtils.toMode(stateFilter)) {
            case 0:
            case 1:
                loadingView.setVisibility(View.VISIBLE);
                qrCodeView.setVisibility(View.GONE);
                if (!enabled) {
                    radarView.start();
                }
                if (activity != null) {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.screenBrightness = -1.0f;
                    activity.getWindow().setAttributes(lp);
                }
                if (recvTipWindow != null) {
                    recvTipWindow.dismiss();
                    recvTipWindow = null;
                    return;
                }
                return;
            case 2:
                loadingView.setVisibility(View.GONE);
                qrCodeView.setVisibility(View.VISIBLE);
                if (activity != null) {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    // Puts this window at full brightness while the QR code is shown; the other
                    // states put it back to -1.
                    lp.screenBrightness = 1.0f;
                    activity.getWindow().setAttributes(lp);
                }
                // the receive tip is shown only once, while the page is resumed
                if (!paused) {
                    if (!visible && resumed) {
                        // The tip needs a live activity and no tip already on screen. An existing
                        // tip that is not showing is dismissed and replaced.
                        if (!AppUtils.isActivityGone(activity) && (recvTipWindow == null || !recvTipWindow.isShowing())) {
                            if (recvTipWindow != null) {
                                recvTipWindow.dismiss();
                                recvTipWindow = null;
                            }
                            if (qrCodeView != null && qrCodeView.getVisibility() == View.VISIBLE) {
                                View popupView = LayoutInflater.from(activity).inflate(R.layout.share_session_recv_tip, null);
                                // The width is the common_300 dimension, and -2 is WRAP_CONTENT
                                // for the height.
                                recvTipWindow = new PopupWindow(popupView, activity.getResources().getDimensionPixelSize(R.dimen.common_300), -2);
                                recvTipWindow.setFocusable(false);
                                recvTipWindow.setOutsideTouchable(true);
                                recvTipWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
                                recvTipWindow.setAnimationStyle(R.style.common_dialog_fade_animation);
                                // measure(0, 0) uses UNSPECIFIED specs, so a height is available
                                // even before layout.
                                qrCodeView.measure(0, 0);
                                int height = qrCodeView.getMeasuredHeight();
                                // A zero height or a zero screen y means the view is not placed
                                // yet. The method then returns without setting paused, so a later
                                // call can still show the tip.
                                if (height != 0) {
                                    int[] xy = new int[2];
                                    qrCodeView.getLocationOnScreen(xy);
                                    if (xy[1] != 0) {
                                        // x is half the screen width minus common_150, and y is
                                        // the QR view's top plus its measured height plus
                                        // common_60, which puts the tip below the code.
                                        recvTipWindow.showAtLocation(qrCodeView, 0, (AndroidUtils.getScreenWidth() / 2) - activity.getResources().getDimensionPixelSize(R.dimen.common_150), xy[1] + height + activity.getResources().getDimensionPixelSize(R.dimen.common_60));
                                        paused = true;
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                loadingView.setVisibility(View.VISIBLE);
                qrCodeView.setVisibility(View.GONE);
                if (!enabled) {
                    radarView.start();
                }
                if (activity != null) {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.screenBrightness = -1.0f;
                    activity.getWindow().setAttributes(lp);
                }
                if (recvTipWindow != null) {
                    recvTipWindow.dismiss();
                    recvTipWindow = null;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The hint follows the argument, but the view switch below follows the field this.state, which
     * can differ from it.
     */
    public final void refreshUi(int state) {
        switch (StringUtils.toMode(state)) {
            case 0:
                setHintText(R.string.share_receive_init_wait_info);
                break;
            case 1:
                setHintText(R.string.share_receive_wait_init_timeout1);
                break;
            case 2:
                setHintText(R.string.share_discover_hint_waiting_for_sender);
                break;
            case 3:
                if (hintView != null) {
                    hintView.setText("");
                }
                break;
        }
        // Reassigning the parameter makes everything below follow the field.
        state = this.state;
        long duration;
        switch (StringUtils.toMode(state)) {
            case 0:
                updateStateView(state);
                return;
            case 1:
                updateStateView(state);
                // Elapsed time picks the hint: 12000 ms gives timeout2, while 7000 ms and 2000 ms
                // both give timeout1.
                if (startTime != 0L) {
                    duration = System.currentTimeMillis() - startTime;
                } else {
                    duration = 0L;
                }
                if (duration >= 10000L) {
                    setHintText(R.string.share_receive_wait_init_timeout2);
                    return;
                } else if (duration >= 5000L) {
                    setHintText(R.string.share_receive_wait_init_timeout1);
                    return;
                } else {
                    setHintText(R.string.share_receive_wait_init_timeout1);
                    return;
                }
            case 2:
                updateStateView(state);
                try {
                    ImageView qrCode = qrCodeImage;
                    DeviceInfo2 deviceInfo = navigator.getDevice();
                    // The QR payload is a URL with t=1, then d=1 for type mode 0 or d=2 for type
                    // mode 1, followed by that type's fields.
                    UrlBuilder urlBuilder = new UrlBuilder("http://qr.example/", "");
                    Integer one = 1;
                    urlBuilder.addParam(one, "t");
                    // A type mode other than 0 or 1 throws, and the outer catch drops it, leaving
                    // the old QR image and texts in place.
                    int deviceType = StringUtils.toMode(deviceInfo.type);
                    if (deviceType != 0) {
                        if (deviceType != 1) {
                            throw new IllegalArgumentException("illegal device type! device : " + deviceInfo);
                        }
                        urlBuilder.addParam(2, "d");
                        // For type mode 1, the current Wi-Fi SSID, the device address and the port
                        // are added.
                        urlBuilder.addParam(NetworkUtils.getWifiSsid(AppContext.context), "sid");
                        urlBuilder.addParam(deviceInfo.address, "ip");
                        urlBuilder.addParam(deviceInfo.port, "pi");
                    } else {
                        urlBuilder.addParam(one, "d");
                        urlBuilder.addParam(deviceInfo.getSessionId(), "sid");
                        // Name and password are added as UTF-8 bytes passed through
                        // EncodeUtils.encode, and only when a password is set.
                        if (!TextUtils.isEmpty(deviceInfo.password)) {
                            urlBuilder.addParam(EncodeUtils.encode(deviceInfo.name.getBytes("utf-8")), "nm");
                            urlBuilder.addParam(EncodeUtils.encode(deviceInfo.password.getBytes("utf-8")), "ps");
                        }
                        String sessionId = deviceInfo.getSessionId();
                        // A session id that does not match SsidCodec.FORMAT gets the plain address
                        // and port. A matching one gets only the hex of the parsed address, and
                        // only on API 28 or newer with a non-empty address.
                        if (!SsidCodec.matches(SsidCodec.FORMAT, sessionId)) {
                            urlBuilder.addParam(deviceInfo.address, "ip");
                            urlBuilder.addParam(deviceInfo.port, "pi");
                        } else if (Build.VERSION.SDK_INT >= 28 && !TextUtils.isEmpty(deviceInfo.address)) {
                            urlBuilder.addParam(DisplayUtils.bytesToHex(DateUtils.toAddress(deviceInfo.address)), "ip");
                        }
                    }
                    String url = urlBuilder.builder.toString();
                    // The bitmap is sized by common_200. A failure to set it is ignored, so the
                    // name and password texts are still filled.
                    Bitmap bitmap = QrCodeUtils.createQrBitmap(activity.getResources().getDimensionPixelSize(R.dimen.common_200), url);
                    try {
                        qrCode.setImageBitmap(bitmap);
                    } catch (Throwable e) {
                    }
                    AppUtils.setTextSafe(wifiNameText, navigator.getDevice().getSessionId());
                    AppUtils.setTextSafe(wifiPwdText, navigator.getDevice().password);
                    // 8 and 0 are View.GONE and View.VISIBLE, so the password line is hidden when
                    // there is no password.
                    wifiPwdText.setVisibility(TextUtils.isEmpty(navigator.getDevice().password) ? 8 : 0);
                    return;
                } catch (Throwable e) {
                    return;
                }
            case 3:
                updateStateView(state);
                return;
            default:
                updateStateView(state);
                return;
        }
    }
}
