/*
 * Screen listing transfer history, for all devices or for one device, inside a
 * HistoryTransFragment, with a right title button that clears the history after confirmation. The
 * device_id, device_name and portal extras are read before super.onCreate; the device name becomes
 * the title when present. The fragment receives the portal and, when present, the device id. It
 * also gets a ChangeListener that wraps this activity, through which it enables the clear button
 * once it knows whether there are items.
 */
package com.gallavik.xdrop.history.session;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.BaseTitleActivity;
import com.gallavik.xdrop.ChangeListener;
import com.gallavik.xdrop.ConfirmListener;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

public class HistoryTransActivity extends BaseTitleActivity {
    public HistoryTransFragment transFragment;
    public String deviceId;
    public String portal;
    public String deviceName;

    @Override
    public final void onReturnClick() {
        this.finish();
    }

    @Override
    public final void onRightTextClick() {
        // The dialog reads its title, message and button label from these keys; its confirm action
        // goes to ConfirmListener(13, this), and it is shown under the tag "clear_history".
        Bundle bundle = new Bundle();
        bundle.putString("title", this.getString(R.string.common_clear_history_dialog_title));
        bundle.putString("msg", this.getString(R.string.common_clear_history_dialog_content));
        bundle.putString("btn1", this.getString(R.string.common_operate_clear));
        ConfirmDialogFragment dialog = new ConfirmDialogFragment(this);
        dialog.controller = new ConfirmListener(13, this);
        dialog.setArguments(bundle);
        dialog.showSafely(this.getSupportFragmentManager(), "clear_history");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Each extra is read only when present, so an absent one leaves its field null.
        Intent intent = this.getIntent();
        if (intent != null && intent.hasExtra("device_id")) {
            this.deviceId = intent.getStringExtra("device_id");
        }
        if (intent != null && intent.hasExtra("device_name")) {
            this.deviceName = intent.getStringExtra("device_name");
        }
        if (intent != null && intent.hasExtra("portal")) {
            this.portal = intent.getStringExtra("portal");
        }
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.history_session_activity);
        // 16777216 is FLAG_HARDWARE_ACCELERATED, set as both value and mask.
        this.getWindow().setFlags(16777216, 16777216);
        if (TextUtils.isEmpty(this.deviceName)) {
            this.setTitleText(R.string.personal_pager_history);
        } else {
            TextView titleView = this.titleText;
            if (titleView != null) {
                titleView.setText(this.deviceName);
            }
        }
        this.rightImageButton.setVisibility(View.VISIBLE);
        AppUtils.setImageResourceSafe(this.rightImageButton, R.drawable.common_button_clear_history_bg);
        // The clear button starts disabled; the fragment enables it from updateListVisibility when
        // there are items.
        this.rightImageButton.setEnabled(false);

        HistoryTransFragment fragment = null;
        // Both branches differ only in passing device_id; when the layout has no history_layout
        // container no fragment is made and transFragment stays null.
        if (TextUtils.isEmpty(this.deviceId)) {
            if (findViewById(R.id.history_layout) != null) {
                fragment = new HistoryTransFragment();
                Bundle args = new Bundle();
                args.putString("portal", this.portal);
                fragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.history_layout, fragment);
                // commitAllowingStateLoss lets the replace proceed even after the state has been
                // saved.
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (findViewById(R.id.history_layout) != null) {
                fragment = new HistoryTransFragment();
                Bundle args = new Bundle();
                args.putString("portal", this.portal);
                args.putString("device_id", this.deviceId);
                fragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.history_layout, fragment);
                transaction.commitAllowingStateLoss();
            }
        }
        this.transFragment = fragment;

        if (this.transFragment != null) {
            // The listener is set in the same onCreate call that schedules the commit, so it is in
            // place before the fragment reports whether the list has items.
            this.transFragment.transListener = new ChangeListener(this);
        }
    }
}
