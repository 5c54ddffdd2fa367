/*
 * Hosts the discovery screen and swaps in one of three page objects depending on the role: a
 * scanner built and wired inline, a hotspot share page, or a QR scan page. onAttach derives
 * isSender from the host TransActivity. onViewCreated binds the root layout into the shared
 * view-state holder and picks the first role from isSender. switchMode builds the new page,
 * updates the title and top margin, destroys the previous page, and hands the service and its
 * managers to the new one before starting it. Pause, resume and view destruction are forwarded to
 * whichever page is current.
 */
package com.gallavik.xdrop.trans.found;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.ActionHandler;
import com.gallavik.xdrop.BaseFragment2;
import com.gallavik.xdrop.ClickDispatcher;
import com.gallavik.xdrop.DateUtils;
import com.gallavik.xdrop.DialogScreen;
import com.gallavik.xdrop.DlgManager;
import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.HotspotSharePage;
import com.gallavik.xdrop.QrScanPage;
import com.gallavik.xdrop.ScanDeviceClickListener;
import com.gallavik.xdrop.IntHolder;
import com.gallavik.xdrop.Listener;
import com.gallavik.xdrop.PermissionUtils;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ScanCallback;
import com.gallavik.xdrop.ScanHelper;
import com.gallavik.xdrop.ScanPresenter;
import com.gallavik.xdrop.ScanTask;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.TransferType;
import com.gallavik.xdrop.UiTask;
import com.gallavik.xdrop.ViewUtils;
import com.gallavik.xdrop.WeakRefHandler;
import com.gallavik.xdrop.WeakRefListener;
import com.gallavik.xdrop.WeakRefReceiver;
import com.gallavik.xdrop.base.BaseShareTitleFragment;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.found.view.ScanDeviceView;
import com.gallavik.xdrop.trans.found.view.ScanRadarAnimView;

import java.lang.ref.WeakReference;

public class FoundFragment extends BaseShareTitleFragment implements BaseFragment2 {
    public FrameLayout rootView;
    /**
     * The page currently shown; it is replaced only by switchMode and cleared in onDestroyView, so
     * lifecycle calls reach at most one page.
     */
    public DialogScreen presenter;
    public static final int ROLE_NONE;
    /**
     * Shared with every page this fragment creates; onViewCreated fills in its parent view and
     * activity, and that must happen before the first switchMode.
     */
    public final IntHolder viewState = new IntHolder(1);
    /**
     * Passed unchanged to each new page; nothing in this class sets it.
     */
    public boolean autoStart;
    public boolean isSender;
    public Listener callback;

    public FoundFragment() {
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.share_discover_fragment;
    }

    @Override
    public final void onTitleBarInit() {
    }

    @Override
    public final void onTitleAction() {
        if (this.callbacks != null) {
            // Key code 4 is Android's back key, so the title action acts like pressing back on the
            // host, with no event object.
            this.callbacks.onKeyDown(4, null);
        }

    }

    @Override
    public final void loadShareData() {
        // The work is queued to run on the UI thread with this fragment as its target, not run
        // inline.
        TaskExecutor.runOnUi(new UiTask(6, this));
    }

    public final void switchMode(int role) {
        // Does nothing when the requested role already matches the current page's mode, so
        // repeated calls do not rebuild the page.
        if (this.presenter == null || this.presenter.mode != role) {
            // The role is turned into an index through DateUtils.ordinal, and only indexes 0 to 2
            // produce a page.
            int transportType = DateUtils.ordinal(role);
            DialogScreen page;
            switch(transportType) {
                case 0:
                    ScanPresenter scan = new ScanPresenter((FragmentActivity) this.callbacks, this.rootView, this.viewState, role, this.autoStart);
                    scan.state = 1;
                    scan.scanTask = new ScanTask(scan, 0);
                    scan.started = false;
                    scan.firstScan = true;
                    // The handler, device listener and receiver reach the scanner only through
                    // WeakReference, so they do not keep it reachable on their own.
                    WeakRefHandler scanHandler = new WeakRefHandler(1);
                    scanHandler.ownerRef = new WeakReference<>(scan);
                    scan.handler = scanHandler;
                    WeakRefListener deviceListener = new WeakRefListener();
                    deviceListener.ownerRef = new WeakReference<>(scan);
                    scan.deviceListener = deviceListener;
                    WeakRefReceiver receiver = new WeakRefReceiver(1);
                    receiver.ownerRef = new WeakReference<>(scan);
                    scan.receiver = receiver;
                    scan.callback = new ScanCallback(scan, 0);
                    ViewUtils.setBackgroundSafe(scan.rootView, R.drawable.common_background_color);
                    scan.radarView = (ScanRadarAnimView) scan.rootView.findViewById(R.id.scan_radar);
                    scan.deviceView = (ScanDeviceView) scan.rootView.findViewById(R.id.scan_device_list);
                    scan.qrCodeView = (TextView) scan.rootView.findViewById(R.id.scan_qr_code);
                    scan.qrCodeView.setOnClickListener(new ClickDispatcher(20, scan));
                    scan.deviceView.setOnItemClickListener(new ScanDeviceClickListener(scan));
                    FragmentActivity scanActivity = scan.activity;
                    scan.scanHelper = new ScanHelper(scanActivity, scan.dlgManager);
                    scan.scanHelper.callback = new ActionHandler(23, scan);
                    // start scanning right away when the permission is already granted
                    if (PermissionUtils.isGranted(scanActivity)) {
                        // This branch runs only with the permission already granted; without it,
                        // neither start nor request is called during construction.
                        scan.permissionGranted = true;
                        ScanHelper helper = scan.scanHelper;
                        if (PermissionUtils.isGranted(helper.activity)) {
                            helper.start(true);
                        } else {
                            helper.request();
                        }
                    }
                    page = scan;
                    break;
                case 1:
                    page = new HotspotSharePage((FragmentActivity) this.callbacks, this.rootView, this.viewState, role, this.autoStart);
                    break;
                case 2:
                    page = new QrScanPage((FragmentActivity) this.callbacks, this.rootView, this.viewState, role, this.autoStart);
                    break;
                default:
                    page = null;
            }

            // The title comes from the new page and is written only while the fragment has an
            // activity, has a title view and is not detached.
            String title = page.getTitle();
            if (this.getActivity() != null && this.titleView != null && !this.isDetached()) {
                this.titleView.setText(title);
            }
            // The new page is installed before the old one is destroyed, so presenter never points
            // at a page that has already been torn down.
            DialogScreen old = this.presenter;
            this.presenter = page;
            if (old != null) {
                old.destroy();
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.rootView.getLayoutParams();
            // Role 3 sits directly under the top edge with no margin; every other role is pushed
            // down by common_title_height converted to whole pixels.
            if (params != null && role == 3) {
                params.topMargin = 0;
                this.rootView.setLayoutParams(params);
            } else if (params != null) {
                params.topMargin = (int)this.getResources().getDimension(R.dimen.common_title_height);
                this.rootView.setLayoutParams(params);
            }

            if (this.presenter != null) {
                this.presenter.host = this;
            }

            // start runs only when shareHelper is present, and the cast assumes it is a
            // TranService, whose connection manager and session become the page's device and
            // transfer managers; without shareHelper the page is created but not started here.
            if (this.presenter != null && this.shareHelper != null) {
                this.presenter.service = this.shareHelper;
                this.presenter.deviceManager = ((TranService) this.shareHelper).connectionManager;
                this.presenter.transManager = ((TranService) this.shareHelper).session;
                this.presenter.start();
            }
        }

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a TransActivity; any portal type
        // other than RECEIVE counts as sending.
        this.isSender = ((TransActivity) this.callbacks).portalType != TransferType.RECEIVE;
    }

    @Override
    public final void onDestroyView() {
        if (this.presenter != null) {
            this.presenter.destroy();
            this.presenter = null;
        }

        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        if (this.presenter != null) {
            this.presenter.pause();
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        if (this.presenter != null) {
            this.presenter.resume();
        }

        super.onResume();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = (FrameLayout)view.findViewById(R.id.discover_root_view);
        // viewState is a DlgManager; binding it to the root view and host before switchMode means
        // every page created below receives a holder that is already bound.
        DlgManager manager = this.viewState;
        manager.parent = this.rootView;
        manager.activity = this.callbacks;
        if (this.getActivity() != null && this.titleView != null && !this.isDetached()) {
            this.titleView.setTextSize(0, this.getResources().getDimensionPixelSize(R.dimen.common_dimens_18sp));
        }
        // Senders start with role 1 and receivers with role 2.
        this.switchMode(this.isSender ? 1 : 2);
    }

    static {
        ROLE_NONE = 0;
    }
}
