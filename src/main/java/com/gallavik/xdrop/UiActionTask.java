/*
 * Runs one of several UI follow-up actions when its failure callback fires; kind chooses the
 * action, and target and payload are cast to the types that kind needs. The actions cover
 * reporting a package name, restarting an activity after a hotspot dialog, navigation menu clicks,
 * leaving the QR scanner, the connect-rocket dialog, adding and scrolling to transfer messages,
 * refreshing the network name and QR code panel, tracking online users, and a toast naming a user.
 * Kind 6 schedules a kind 5 task with itself as target, which is how a newly added message gets
 * scrolled into view.
 */
package com.gallavik.xdrop;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.content.app.mgr.AppMainActivity;
import com.gallavik.xdrop.content.jio.JioShareActivity;
import com.gallavik.xdrop.content.webtrans.WebTransWelcomeActivity;
import com.gallavik.xdrop.invite.InviteMainActivity;
import com.gallavik.xdrop.main.navi.NaviView;
import com.gallavik.xdrop.qrcode.QRCodeView;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.settings.SettingsActivity;
import com.gallavik.xdrop.trans.dlg.BaseDlg;
import com.gallavik.xdrop.trans.found.FoundFragment;
import com.gallavik.xdrop.trans.found.dlg.ConnectRocketDlg;
import com.gallavik.xdrop.trans.found.view.ConnectRocketView;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UiActionTask extends ErrorCallback {
    /**
     * Selects the branch in onFailure; target and payload must have the types that branch casts
     * them to.
     */
    public final int kind;

    public final Object target;
    public final Object payload;
    public UiActionTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The exception is never read; every branch acts only on target and payload.
     */
    @Override
    public final void onFailure(Exception exception) {
        switch (this.kind) {
            case 0: {
                // Reports the package name from the PackageStats payload to the owner of the stats
                // callback.
                PackageStatsCallback statsTask = (PackageStatsCallback) this.target;
                statsTask.owner.onPackageSizeResult(((PackageStats) this.payload).packageName);
                break;
            }
            case 1: {
                HotspotController controller = (HotspotController) this.target;
                BaseDialogFragment dialog = controller.dialog;
                // The dialog reference is cleared after dismissal, so the controller holds no
                // dialog once this runs.
                if (dialog != null) {
                    dialog.dismissSafely();
                    controller.dialog = null;
                }
                Context context = (Context) this.payload;
                // Only an Activity context is restarted, by starting its own class again with a
                // fixed flag set; any other context is left alone.
                if (context instanceof Activity) {
                    Intent intent = new Intent(context, context.getClass());
                    intent.setFlags(270663680);
                    context.startActivity(intent);
                }
                break;
            }
            case 2: {
                ItemViewHolder4 holder = (ItemViewHolder4) this.payload;
                NaviView naviView = (NaviView) ((MenuItemClickListener) this.target).view;
                FragmentActivity activity = naviView.activity;
                NaviMenuItem menuItem = (NaviMenuItem) holder.menuItem;
                // Without a live activity and a menu item nothing happens, not even the read
                // marking below.
                if (activity != null && menuItem != null) {
                    // A non-clickable item runs no action but is still marked read below.
                    if (menuItem.clickable) {
                        // Action IDs not listed here run nothing.
                        switch (menuItem.actionId) {
                            case 1: {
                                Intent intent = new Intent(activity, WebTransWelcomeActivity.class);
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException ignored) {
                                }
                                break;
                            }
                            case 2: {
                                InviteMainActivity.start(activity, "fm_navigation");
                            }
                            break;
                            case 4: {
                                Intent intent = new Intent(activity, JioShareActivity.class);
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException ignored) {
                                }
                                break;
                            }
                            case 5: {
                                Intent intent = new Intent(activity, AppMainActivity.class);
                                intent.putExtra("portal", "app_fm_navi");
                                activity.startActivity(intent);
                            }
                            break;
                            case 52:
                                ToastUtil.showTip(activity, "from_navigation", 0);
                                break;
                            case 53: {
                                Intent intent = new Intent(activity, AboutActivity.class);
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException ignored) {
                                }
                                break;
                            }
                            case 54: {
                                Intent intent = new Intent(activity, SettingsActivity.class);
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException ignored) {
                                }
                                break;
                            }
                            case 55: {
                                // Clicks within 3 seconds of MenuHelper.lastCheckTime are ignored,
                                // and this branch sets that time only after its no-network toast.
                                if (System.currentTimeMillis() - MenuHelper.lastCheckTime < 3000L) {
                                    break;
                                }
                                Pair<Boolean, Boolean> connectivity = NetworkState.getConnectivity(activity);
                                // If neither connectivity flag is set, a no-network toast is shown
                                // and its time stored for the throttle. With any network,
                                // StoreLauncher.openInMarket is called with this app's package
                                // name and the timestamp is left untouched.
                                if (!((Boolean)connectivity.first) && !((Boolean)connectivity.second)) {
                                    int check_message = R.string.about_check_update_no_network;
                                    if (System.currentTimeMillis() - MenuHelper.lastCheckTime < 3000L) {
                                        break;
                                    }
                                    ToastUtil.showToast(check_message, 0);
                                    MenuHelper.lastCheckTime = System.currentTimeMillis();
                                    break;
                                } else {
                                    StoreLauncher.openInMarket(activity, activity.getPackageName(), "ExampleApp", "update_user_check", false);
                                }
                            }
                            break;
                            case 56: {
                                ArrayList<String> storePackages = StoreLauncher.BROWSER_PACKAGES;
                                try {
                                    // Tries the custom-scheme URI first; any failure, including no
                                    // handler, falls back to opening the web page in a browser.
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("fb://page/YOUR_PAGE_ID"));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                } catch (Exception ignored) {
                                    StoreLauncher.openUrlInBrowser(activity, "https://www.facebook.com/exampleapp");
                                }
                                // The preference is set after either attempt, whether or not
                                // anything opened.
                                new Preferences(AppContext.context).putBoolean("key_click_like_fb", true);
                            }
                            break;
                        }
                    }
                    // Settings and About items are never marked read; all others are marked
                    // whether or not they were clickable.
                    String itemId = menuItem.itemId;
                    if (!"id_navi_setting".equals(itemId) && !"id_navi_about".equals(itemId)) {
                        PrefUtils.markRead(itemId, false);
                    }
                }
                break;
            }
            case 3: {
                DeviceInfo2 device = (DeviceInfo2) ((ConfirmListener) this.payload).device;
                QrScanPage scanPage = (QrScanPage) this.target;
                QRCodeView qrCodeView = scanPage.qrCodeView;
                // Cancels the scan animator's animation and queues a ControllerTask with code 2
                // for it on the serial executor; each step is skipped if its object is missing.
                if (qrCodeView != null) {
                    ScanAnimator scanAnimator = qrCodeView.scanController;
                    if (scanAnimator != null) {
                        ValueAnimator animator = scanAnimator.animator;
                        if (animator != null) {
                            animator.cancel();
                        }
                        TaskExecutor.executeSerial(new ControllerTask(scanAnimator, 2));
                    }
                }
                // The fragment switches to mode 1 only when the page has a host, right after the
                // device is reported with "waiting_device".
                if (scanPage.host != null) {
                    AppContext.report(device, "waiting_device");
                    ((FoundFragment) scanPage.host).switchMode(1);
                }
                break;
            }
            case 4: {
                // With the rocket dialog open, the click finishes through its animation, whose
                // listener carries the presenter and payload. Otherwise the presenter moves to
                // status 6 directly.
                BaseDlg dialog = ((ScanPresenter) this.target).dlgManager.findDialog("connect_dlg");
                if (dialog instanceof ConnectRocketDlg) {
                    ConnectRocketDlg rocketDlg = (ConnectRocketDlg) dialog;
                    PresenterHolder handler = new PresenterHolder(22, new ItemClickListener(22, this.target, this.payload));
                    ConnectRocketView rocketView = rocketDlg.animationView;
                    rocketView.animating = true;
                    rocketView.idle = false;
                    rocketView.listener = handler;
                    rocketView.startAnimation();
                } else {
                    ScanPresenter session = (ScanPresenter) this.target;
                    session.setStatus(6);
                    BaseFragment2 phoneFound = session.fragment;
                    if (phoneFound != null) {
                        Listener cleanupCallback = ((FoundFragment) phoneFound).callback;
                        if (cleanupCallback != null) {
                            // Runs one task on the callback now and another carrying the payload
                            // 500 ms later, only when both fragment and callback exist.
                            TaskExecutor.execute(new UiTask(20, cleanupCallback));
                            TaskExecutor.postWithDelay(new DispatchTask(cleanupCallback, (UserRequest) this.payload, 8), 500L);
                        }
                    }
                }
                break;
            }
            case 5: {
                UiActionTask parentTask = (UiActionTask) this.target;
                // The kind 6 task that scheduled this one is the target, and the payload entry is
                // looked up in its fragment's message list.
                int content = ((CopyOnWriteArrayList) ((TransFragment) parentTask.target).adapter.model.items).indexOf((MessageEntry) this.payload);

                label:
                {
                    // The entry may be gone or the list may have shrunk during the 200 ms delay,
                    // so the index must lie between 0 and the current size before the list
                    // scrolls.
                    if (content < 0) {
                        break label;
                    }
                    TransFragment fragment = (TransFragment) parentTask.target;
                    if (content >= ((CopyOnWriteArrayList) fragment.adapter.model.items).size()) {
                        break label;
                    }
                    fragment.expandListView.setSelection(content, -1);
                }
                break;
            }
            case 6: {
                // Wraps the payload string in a new message, with null as the second argument,
                // adds it to the model and refreshes the list.
                MessageEntry entry = new MessageEntry(
                        (String) this.payload,
                        null);
                TransFragment fragment = (TransFragment) this.target;
                fragment.adapter.model.add(entry);
                fragment.refreshList();
                // Scrolling to the entry is deferred 200 ms through a kind 5 task, which finds the
                // entry's position when it runs.
                TaskExecutor.executeDelayed(new UiActionTask(this, entry, 5), 200L);
                break;
            }
            case 7: {
                OperatePanel panel = (OperatePanel) this.target;
                TextView currentNetworkView = (TextView)panel.rootView.findViewById(R.id.current_network);
                String content2 = (String) this.payload;
                // An empty network name shows the no-network text instead.
                if (DisplayUtils.isEmpty(content2)) {
                    content2 = panel.context.getString(R.string.share_user_titlebar_local_no_network);
                }
                currentNetworkView.setText(content2);
                break;
            }
            case 8: {
                DeviceInfo2 deviceInfo2 = null;

                // A payload of another type ends the action without touching the views.
                try {
                    deviceInfo2 = (DeviceInfo2) this.payload;
                } catch (Exception castError) {
                    return;
                }

                OperatePanel panel = (OperatePanel) this.target;
                try {
                    String hex;
                    // A null device clears and hides the QR image and shows the placeholder.
                    if (deviceInfo2 == null) {
                        panel.qrImageView.setImageBitmap(null);
                        panel.qrImageView.setVisibility(View.GONE);
                        panel.placeholderView.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            ImageView qrView = panel.qrImageView;
                            UrlBuilder urlBuilder = new UrlBuilder(
                                    "http://exampleapp.example/",
                                    "");
                            Integer typeValue = 1;
                            // Parameters are passed as value then key. t is always 1, and d is 1
                            // for device type 0 and 2 for type 1.
                            urlBuilder.addParam(typeValue, "t");
                            int deviceType = ModeUtils.toDeviceType(deviceInfo2.type);
                            if (deviceType == 0) {
                                urlBuilder.addParam(typeValue, "d");
                                urlBuilder.addParam(deviceInfo2.getSessionId(), "sid");

                                // Name and password are added only when a password exists, each as
                                // its UTF-8 bytes passed through NetworkState.encode.
                                if (!TextUtils.isEmpty(deviceInfo2.password)) {
                                    hex = NetworkState.encode(deviceInfo2.name.getBytes("utf-8"));
                                    urlBuilder.addParam(hex, "nm");
                                    urlBuilder.addParam(NetworkState.encode(deviceInfo2.password.getBytes("utf-8")), "ps");
                                }

                                String sessionId = deviceInfo2.getSessionId();
                                // When the session ID is not in ActivityHolder.list, the plain
                                // address and port are added. Otherwise, only on API 28 and later
                                // with a non-empty address, the address is added as hex of its
                                // parsed bytes, and no port is added.
                                if (!ActivityHolder.contains(ActivityHolder.list, sessionId)) {
                                    urlBuilder.addParam(deviceInfo2.address, "ip");
                                    urlBuilder.addParam(deviceInfo2.port, "pi");
                                } else {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        if (!TextUtils.isEmpty(deviceInfo2.address)) {
                                            urlBuilder.addParam(DisplayUtils.bytesToHex(FileUtils.parseAddress(deviceInfo2.address)), "ip");
                                        }
                                    }

                                }
                            } else {
                                // Any type other than 0 or 1 throws here; the catch below turns
                                // this into a silent return that leaves the panel's views
                                // unchanged.
                                if (deviceType != 1) {
                                    throw new IllegalArgumentException(
                                            "illegal device type! device : " + deviceInfo2);
                                }
                                urlBuilder.addParam(2, "d");
                                urlBuilder.addParam(NetworkUtils.getWifiSsid(
                                        AppContext.context), "sid");

                                urlBuilder.addParam(deviceInfo2.address, "ip");
                                urlBuilder.addParam(deviceInfo2.port, "pi");
                            }
                            // The built URL becomes the QR code's content, drawn at the size given
                            // by the dimension resource.
                            String qrContent = urlBuilder.builder.toString();
                            Bitmap bitmap = QrCodeGenerator.createQrCode(
                                    (panel.context.getResources()).getDimensionPixelSize(
                                            R.dimen.share_session_user_fragment_user_qrcode_size),
                                    qrContent);
                            // A failure while setting the bitmap is swallowed, and the image is
                            // still made visible in place of the placeholder.
                            try {
                                qrView.setImageBitmap(bitmap);
                            } catch (Throwable throwable) {
                            }
                            panel.qrImageView.setVisibility(View.VISIBLE);
                            panel.placeholderView.setVisibility(View.GONE);
                        } catch (Exception innerError) {
                            // Any failure while building the URL or code ends the action, keeping
                            // whatever the panel showed before.
                            return;
                        }
                    }

                    return;
                } catch (Exception outerError) {
                    return;
                }
            }
            case 9: {
                UserRequest req = (UserRequest) this.payload;
                boolean connect;
                // An online request is added if not already listed, and an offline one is removed
                // if listed. The adapter is refreshed on a change and once more afterwards in
                // either case.
                if (req.online) {
                    CommandHandler adapter = ((OperatePanel) ((SessionEventListener)this.target).target).adapter;
                    ArrayList<UserRequest> list = adapter.items;
                    if (!list.contains(req)) {
                        list.add(req);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    CommandHandler adapter = ((OperatePanel) ((SessionEventListener)this.target).target).adapter;
                    ArrayList<UserRequest> list = adapter.items;
                    if (list.contains(req)) {
                        list.remove(req);
                        adapter.notifyDataSetChanged();
                    }
                }
                ((OperatePanel) ((SessionEventListener)this.target).target).adapter.notifyDataSetChanged();

                OperatePanel panel = (OperatePanel) ((SessionEventListener)this.target).target;
                // An empty list on a receiver that is not stopped shows the disconnected status
                // with a reconnect action. Otherwise the status shows the connected background
                // when users are listed; when none are, it shows the failure background with a
                // waiting-for-receiver or waiting-for-sender text.
                if (panel.adapter.items.size() <= 0 && !panel.stopped && panel.isReceiver) {
                    OperatePanel.setStatusBg(R.drawable.account_status_connected_bg, panel, false);
                    panel.setStatusText(R.string.share_session_transfer_status_disconnected,
                            R.string.share_session_transfer_operate_reconnect, false);
                } else {
                    OperatePanel.setStatusBg(panel.adapter.items.size() > 0 ?
                            R.drawable.account_status_connected_bg : R.drawable.account_status_start_failure_bg, panel, false);
                    panel.setStatusText(panel.adapter.items.size() > 0 ? -1 : (panel.isReceiver ?
                            R.string.share_session_transfer_status_waiting_receiver : R.string.share_session_transfer_status_waiting_sender), -1,
                            panel.adapter.items.size() == 0);
                }

                // emptyVisible is set only when the panel has a callback: false when stopped, true
                // while the service's controller is in mode 6 or 7, and otherwise true only for a
                // current device of type 1.
                TaskCallback callback = panel.callback;
                if (callback != null) {
                    CommandHandler adapter = panel.adapter;
                    if (panel.stopped) {
                        connect = false;
                    } else {
                        WifiP2pDiscoveryController speedMonitor = ((TranService) callback.target).connectionManager;
                        // Mode 6 is set on connect and 7 while peers are present (8 once none are).
                        if (speedMonitor.mode == 6 || speedMonitor.mode == 7) {
                            connect = true;
                        } else {
                            DeviceInfo2 currentDevice = (DeviceInfo2) callback.next;
                            connect = currentDevice != null && currentDevice.type == 1;
                        }
                    }

                    adapter.emptyVisible = connect;
                }

                if (req.online) {
                    BasePool pool = panel.pool;
                    // Example: with 3 online users the capacity is 4, so a pool maxSize of 2
                    // becomes 4 while 5 stays 5; the address is recorded in the set either way.
                    int capacity = UserManager.getOnlineUsers().size() + 1;
                    ((HashSet) pool.set).add(req.address);
                    if (capacity > pool.maxSize) {
                        pool.maxSize = capacity;
                    }
                }
                break;
            }
            default: {
                // Shows a long toast with the name, read from UserManager, of the user whose ID is
                // the payload.
                CommandReceiver receiver = (CommandReceiver) this.target;

                String msgContent = receiver.panel.context.getResources()
                        .getString(R.string.share_user_titlebar_catch_vibrate,
                                UserManager.getUser((String) this.payload).name);
                // getClass() only checks that the panel is not null; the toast itself goes through
                // ToastUtil.
                receiver.panel.getClass();
                ToastUtil.showToastText(Toast.LENGTH_LONG, msgContent);
                break;
            }
        }
    }
}
