/*
 * Invite screen that shows the hotspot name, an optional password, a download URL and its QR code.
 * onCreate fills the text and QR code, then builds a HotspotPresenter over the root view; the
 * presenter is resumed on each onResume and restarted on retry. Back and return both lead to a
 * quit confirmation when a hotspot config exists. onDestroy undoes setup in order: it clears
 * ActivityHolder.current, restores the service mode stored in transId, detaches managerCallback
 * and releases the hotspot manager.
 */
package com.gallavik.xdrop.invite;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.ActionHandler;
import com.gallavik.xdrop.ActivityHolder;
import com.gallavik.xdrop.AppConfig;
import com.gallavik.xdrop.BaseActivity2;
import com.gallavik.xdrop.DateUtils;
import com.gallavik.xdrop.HotspotController;
import com.gallavik.xdrop.HotspotManager;
import com.gallavik.xdrop.HotspotPresenter;
import com.gallavik.xdrop.IconCache;
import com.gallavik.xdrop.ConfirmListener;
import com.gallavik.xdrop.InviteHotspotTask;
import com.gallavik.xdrop.LocalBroadcastHelper;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.TransformedListener2;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

public class InviteHotspotActivity extends BaseActivity2 {

    /**
     * A transId equal to this means onDestroy has no service mode to restore.
     */
    public static final int UNSET = 0;

    // ========= Model ===========
    public final TransformedListener2 managerCallback = new TransformedListener2(0,this);
    public String ssid;
    public String password;
    public HotspotManager hotspotManager;
    public HotspotController hotspotController;
    /**
     * Mode handed to TranService.setMode on destroy; it is skipped while it equals UNSET.
     */
    public int transId;

    // ========= Dialog ===========
    public ConfirmDialogFragment quitDialog;

    // ========= UI ===========
    public HotspotPresenter presenter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_hotspot_activity);
        setTitleText(R.string.invite_method_android_hotspot);

        hotspotController = new HotspotController(this);

        // The placeholder must be set before showPasswordInfo, which formats and highlights ssid.
        ssid = getString(R.string.common_tip_waiting);

        // password is normally still null at this point, so the password line starts hidden.
        showPasswordInfo();

        showQrCode();

        LocalBroadcastHelper provider = new LocalBroadcastHelper(1);
        provider.container = (ViewGroup) findViewById(R.id.root_view);
        provider.host = this;

        presenter = new HotspotPresenter(this, provider, false);
        presenter.listener = new ActionHandler(13, this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if(presenter != null)
            presenter.resume();
    }

    /**
     * Formats ssid into the info string and colours its first occurrence. For example, if ssid has
     * 7 characters and first appears at index 12, the span covers 12 to 19. When indexOf returns
     * -1, the text is shown with no highlight. Call this again after ssid or password change to
     * refresh both lines.
     */
    public final void showPasswordInfo() {
        //show the info
        String infoStr = getString(R.string.invite_hotspot_free_step1_info, ssid);
        SpannableString ss = new SpannableString(infoStr);
        int index = infoStr.indexOf(ssid);
        if (index >= 0) {
            int color = getResources().getColor(R.color.common_highlight_textcolor);
            ss.setSpan(new ForegroundColorSpan(color), index, index + ssid.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView infoView = (TextView)findViewById(R.id.invite_hotspot_info);
        infoView.setText(ss);

        TextView passwordView = (TextView) findViewById(R.id.invite_hotspot_password);
        // Null and empty passwords both hide the line.
        if (TextUtils.isEmpty(password)) {
            passwordView.setVisibility(View.GONE);
        } else {
            // With label "Password" and password "abc1", the text is "Password:abc1"; indexOf
            // gives 9, so characters 9 to 13 are coloured.
            infoStr = getString(R.string.setting_password_input_password) + ":" + password;
            ss = new SpannableString(infoStr);
            index = infoStr.indexOf(password);
            if (index >= 0) {
                int color = getResources().getColor(R.color.common_highlight_textcolor);
                ss.setSpan(new ForegroundColorSpan(color), index, index + password.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            passwordView.setText(ss);
            passwordView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the invite URL as text and as a QR code sized to the common_180 dimension.
     */
    public final void showQrCode() {
        //show the url
        String downloadUrl = IconCache.getInviteUrl();
        TextView urlView = (TextView) findViewById(R.id.invite_url);
        urlView.setText(downloadUrl);

        //show the qr code
        ImageView qrCodeView = (ImageView) findViewById(R.id.invite_hotspot_qrcode);
        // Any error, OutOfMemoryError included, leaves the image view unchanged while the URL text
        // stays set.
        try {
            int qrcodeWidth = getResources().getDimensionPixelSize(R.dimen.common_180);
            Bitmap qrCode = AppConfig.createQrCode(qrcodeWidth, downloadUrl);
            qrCodeView.setImageBitmap(qrCode);
        } catch (OutOfMemoryError e) {
        } catch (Throwable e) {
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested();
            // Returning true consumes the back key, so the default back handling never runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onBackRequested() {
        // A quit confirmation is asked for only when a hotspot config exists; otherwise the screen
        // closes at once.
        if(hotspotManager != null && hotspotManager.getConfig() != null) {
            showQuitDialog();
        } else {
            finish();
        }
    }

    @Override
    public final void onReturnClick() {
        showQuitDialog();
    }

    @Override
    public final void onRetryRequested() {
        // When DateUtils.isAvailable reports true, the presenter starts again; otherwise an
        // InviteHotspotTask is posted for immediate run.
        if (DateUtils.isAvailable(this, false)) {
            if (presenter != null)
                presenter.start();
        } else {
            TaskExecutor.postTaskNow(new InviteHotspotTask(this, 0));
        }
    }

    /**
     * Acts as a toggle: a call made while the dialog is open dismisses it instead of opening a
     * second one.
     */
    public final void showQuitDialog() {
        if (quitDialog != null) {
            quitDialog.dismissSafely();
            quitDialog = null;
        } else {
            Bundle args = new Bundle();
            args.putString("msg", getString(R.string.share_session_sure_quit_sharing));
            quitDialog = new ConfirmDialogFragment(this);
            // The ConfirmListener built with 15 and this activity receives the dialog's answer.
            quitDialog.controller = new ConfirmListener(15,this);
            quitDialog.setArguments(args);
            quitDialog.showSafely(getSupportFragmentManager(), "quit");
        }
    }

    @Override
    public final void onDestroy() {
        // Clears the static activity reference so the destroyed screen is not reachable through
        // it.
        ActivityHolder.current = null;

        if (service != null) {
            int oldMode = transId;
            if (oldMode != UNSET) {
                ((TranService) service).setMode(oldMode);
            }
        }

        if(hotspotManager != null) {
            // The listener is removed before release so the manager stops calling back into this
            // activity.
            hotspotManager.removeListener(managerCallback);
            hotspotManager.release();
        }

        super.onDestroy();
    }

}
