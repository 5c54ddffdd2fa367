package com.gallavik.xdrop;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

/**
 * Title-bar activity for the sharing screens. The screens name the title-bar hooks differently;
 * each name hands over to the next, so whichever one a screen overrides is the one that runs:
 * <ul>
 * <li>return arrow: onReturnClick, onNavigationBack, onToolbarBack, onQuitConfirmed,
 * onTitleBackClick, then the back-key hook;</li>
 * <li>back key (BaseActivity.onBackPressed): handleBack, onBackRequested, then finish();</li>
 * <li>right text button (start / retry): onStartAction, onStartShare, onRetryRequested,
 * onTitleActionClick;</li>
 * <li>right image button: onTitleMenuClick.</li>
 * </ul>
 * The page binds TranService (service); once it is connected the start hook (onStartAction and
 * its chain) runs, which is where the hotspot pages start their work.
 */
public abstract class BaseActivity2 extends BaseTitleActivity {

    /** TranService once bound (set before onStartAction runs), null before and after. */
    public TransportService service;
    /** The bound service's mode requests, set together with service. */
    public TransferManager transferManager;
    /** A status line of the page, cleared while a permission checklist shows; may stay null. */
    public TextView statusView;
    private boolean bound;

    final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof ServiceBinder && ((ServiceBinder) binder).service instanceof TransportService) {
                service = (TransportService) ((ServiceBinder) binder).service;
                if (service instanceof com.gallavik.xdrop.service.TranService) {
                    transferManager = new TransferManager((com.gallavik.xdrop.service.TranService) service);
                }
                if (!isFinishing()) {
                    onStartAction();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public BaseActivity2() {
    }

    /** Binds TranService; the page starts its work (onStartAction) once it is connected. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bound = ForegroundRegistry.register(this, connection);
    }

    @Override
    public void onDestroy() {
        if (bound) {
            bound = false;
            ForegroundRegistry.unregister(this);
        }
        service = null;
        transferManager = null;
        super.onDestroy();
    }

    /** A short message over the page. */
    public void showMessage(String message) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** Shows resId as the page title. */
    public void setToolbarTitle(int resId) {
        setTitleText(resId);
    }

    /** Shows resId as the page title (the method being used). */
    public void setMethodTitle(int resId) {
        setTitleText(resId);
    }

    // ---- return arrow ----

    @Override
    public void onReturnClick() {
        onNavigationBack();
    }

    public void onNavigationBack() {
        onToolbarBack();
    }

    public void onToolbarBack() {
        onQuitConfirmed();
    }

    public void onQuitConfirmed() {
        onTitleBackClick();
    }

    public void onTitleBackClick() {
        handleBack();
    }

    // ---- back key ----

    @Override
    public void handleBack() {
        onBackRequested();
    }

    public void onBackRequested() {
        finish();
    }

    // ---- right text button ----

    @Override
    public void onRightTextClick() {
        onStartAction();
    }

    public void onStartAction() {
        onStartShare();
    }

    public void onStartShare() {
        onRetryRequested();
    }

    public void onRetryRequested() {
        onTitleActionClick();
    }

    /** Last name of the right-text hook; a screen without that button leaves it as is. */
    public void onTitleActionClick() {
    }

    // ---- right image button ----

    @Override
    public void onRightImageClick() {
        onTitleMenuClick();
    }

    /** Last name of the right-image hook; a screen without that button leaves it as is. */
    public void onTitleMenuClick() {
    }
}
