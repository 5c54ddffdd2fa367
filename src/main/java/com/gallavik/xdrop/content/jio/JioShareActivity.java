/*
 * Drives the screen that prepares and runs a share session. onCreate fills the header, the session
 * name and two status images, then builds a permission popup. onStartShare either shows that popup
 * or queues a send task. Static forwarders let helper objects bound to this activity reach its
 * members and the inherited transfer manager. The title back button always goes through a toggling
 * quit dialog, while the back key does so only during an active transfer. onDestroy tears down the
 * pending request, the session listener, the session and the shared ShareNames list.
 */
package com.gallavik.xdrop.content.jio;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.AppState;
import com.gallavik.xdrop.AppText;
import com.gallavik.xdrop.BaseActivity2;
import com.gallavik.xdrop.ClearHistoryDialog;
import com.gallavik.xdrop.PendingRequest;
import com.gallavik.xdrop.PermissionPopupHelper;
import com.gallavik.xdrop.PickerListener;
import com.gallavik.xdrop.PopupConfig;
import com.gallavik.xdrop.QuitListener;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ScheduleSendTask;
import com.gallavik.xdrop.ScheduleShareTask;
import com.gallavik.xdrop.SessionListener;
import com.gallavik.xdrop.ShareHelper;
import com.gallavik.xdrop.ShareNames;
import com.gallavik.xdrop.ShareSession;
import com.gallavik.xdrop.ShareSessionListener;
import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.TransferManager;
import com.gallavik.xdrop.ViewUtils;

public class JioShareActivity extends BaseActivity2 {
    /**
     * Removed from the transfer manager in onDestroy, but only when both it and the manager are
     * set.
     */
    public PendingRequest pendingRequest;
    /**
     * Non-null while a dialog opened by showQuitDialog is tracked; showQuitDialog uses it to
     * choose between dismissing and showing.
     */
    public ClearHistoryDialog quitDialog; 
    /**
     * Name of the shared item; updateTexts formats and searches for it, so it must be set before
     * that call.
     */
    public String itemName;
    /**
     * Optional size text; when null or empty, updateTexts only changes the detail view's
     * visibility and sets no text.
     */
    public String detailText;
    public ShareSession shareSession;
    public SessionListener sessionListener;
    public ShareHelper shareHelper;
    public PermissionPopupHelper pickerController;
    
    /**
     * The listener is created once with the activity, so onDestroy can remove this same instance
     * from the session.
     */
    public JioShareActivity() {
        sessionListener = new ShareSessionListener(this);
    }

    /**
     * Static forwarders: each takes the activity and calls the matching member, so code holding
     * only the activity reference can reach it.
     */
    public static void showMessageFor(JioShareActivity activity, String message) {
        activity.showMessage(message);
    }

    public static void scheduleShareFor(JioShareActivity activity) {
        activity.scheduleShare();
    }

    /**
     * Exposes the transfer manager field inherited from BaseActivity2; it may be null, as
     * onDestroy checks.
     */
    public static TransferManager transferManagerOf(JioShareActivity activity) {
        return activity.transferManager;
    }

    public static void scheduleSendFor(JioShareActivity activity) {
        activity.scheduleSend();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups find no views.
        setContentView(R.layout.activity_jioshare);
        this.setToolbarTitle(R.string.main_connect_jio_title);
        ImageView imageView = (ImageView)this.findViewById(R.id.status_icon);
        ViewUtils.setImageRes(imageView, R.drawable.status_icon);
        ImageView imageView2 = (ImageView)this.findViewById(R.id.status_icon2);
        ViewUtils.setImageRes(imageView2, R.drawable.status_icon2);

        this.shareHelper = new ShareHelper(this);
        // itemName is assigned before updateTexts, which formats it and passes it to indexOf; a
        // null name would make indexOf throw.
        this.itemName = this.getString(R.string.file_tip);
        this.updateTexts();

        TextView sessionName = (TextView)findViewById(R.id.session_name);
        String name = ShareNames.getName();
        sessionName.setText(name);
        
        PopupConfig popupConfig = new PopupConfig();
        ViewGroup g = findViewById(R.id.container);
        popupConfig.container = g;
        popupConfig.init(this);
        this.pickerController = new PermissionPopupHelper(this, popupConfig, false);
        this.pickerController.listener = new PickerListener(this);
    }

    public final void updateTexts() {
        // Example: if the header formats to "Ready to share Files" and itemName is "Files",
        // indexOf returns 15 and characters 15 to 20 get the rich colour. Only the first match is
        // coloured, and nothing is coloured if the name does not appear.
        String string = this.getString(R.string.ready_share_header, new Object[] { this.itemName });
        SpannableString info = new SpannableString((CharSequence)string);
        int index = string.indexOf(this.itemName, 0);
        if (index >= 0) {
            int color = this.getResources().getColor(R.color.rich_color);
            info.setSpan((Object)new ForegroundColorSpan(color), index, index + this.itemName.length(), 33);
        }
        TextView headerView = findViewById(R.id.header_text);
        headerView.setText(info);
        TextView detailView = (TextView)this.findViewById(R.id.detail_text);
        if (TextUtils.isEmpty((CharSequence)this.detailText)) {
            detailView.setVisibility(8);
        }
        else {
            // Label and value are joined with a colon, then the value's first occurrence is
            // coloured the same way as the header name.
            String string2 = this.getString(R.string.file_size) + ":" + this.detailText;
            SpannableString info2 = new SpannableString((CharSequence)string2);
            index = string2.indexOf(this.detailText, 0);
            if (index >= 0) {
                info2.setSpan((Object)new ForegroundColorSpan(this.getResources().getColor(R.color.rich_color)), index, index + this.detailText.length(), 33);
            }
            detailView.setText((CharSequence)info2);
            detailView.setVisibility(0);
        }
    }

    @Override
    public void onTitleActionClick() {}

    @Override
    public void onStartShare() {
        // show the permission popup while permissions are missing, otherwise start sending
        if (AppText.needsPermission(this, false)) {
            if (this.pickerController != null) {
                this.pickerController.show();
            }
        }
        else {
            this.scheduleSend();
        }
    }

    @Override
    public void onTitleBackClick() {
        this.showQuitDialog();
    }

    @Override
    public void onTitleMenuClick() {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is consumed only while a session exists and reports an active transfer; otherwise
        // the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.shareSession != null && this.shareSession.getActiveTransfer() != null) {
            this.showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.pickerController != null) {
            this.pickerController.refresh();
        }
    }

    @Override
    public void finish() {
        // -1 is RESULT_OK. Set before finishing, since a result set in onDestroy is not delivered.
        this.setResult(-1);
        super.finish();
    }

    @Override
    public void onDestroy() {
        // The static share listener is cleared unconditionally, whichever screen set it.
        AppState.shareListener = null;
        if (this.transferManager != null && this.pendingRequest != null) {
            this.transferManager.removeRequest(this.pendingRequest);
        }
        if (this.shareSession != null) {
            // The listener is detached before release, so it is no longer on the session when the
            // session is released.
            this.shareSession.removeListener(this.sessionListener);
            this.shareSession.release();
        }
        // ShareNames.items is static, so it is emptied here and the next session does not start
        // with this one's names.
        ShareNames.items.clear();
        super.onDestroy();
    }

    public final void showQuitDialog() {
        // Acts as a toggle: a second call dismisses and forgets the open dialog instead of
        // stacking another one.
        if (this.quitDialog != null) {
            this.quitDialog.dismissDialog();
            this.quitDialog = null;
        } else {
            Bundle args = new Bundle();
            args.putString("msg", getString(R.string.exit_tip));
            this.quitDialog = new ClearHistoryDialog(this);
            this.quitDialog.confirmListener = new QuitListener(this);
            this.quitDialog.setArguments(args);
            this.quitDialog.showDialog(getSupportFragmentManager(), "quit");
        }
    }

    public final void scheduleShare() {
        // Both schedulers wrap the work in a task bound to this activity and hand it to
        // ThreadUtils.run, doing nothing further themselves.
        ThreadUtils.run(new ScheduleShareTask(this));
    }

    public final void scheduleSend() {
        ThreadUtils.run(new ScheduleSendTask(this));
    }
}
