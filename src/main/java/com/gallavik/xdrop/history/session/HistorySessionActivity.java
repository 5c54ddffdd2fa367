/*
 * Opens the transfer history for one device, or for all files when no device id is supplied. start
 * packs the portal, device id and device name into the intent, and onCreate reads them back before
 * calling super. onCreate then titles the toolbar with the device name or an all-files label and
 * installs a HistorySessionFragment that carries the portal and, when present, the device id. A
 * SessionListener wrapping this activity lets the fragment enable the toolbar image once content
 * is shown. showClearHistoryDialog builds a ClearHistoryDialog whose ClearHistoryListener holds
 * this activity.
 */
package com.gallavik.xdrop.history.session;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.gallavik.xdrop.BaseActivity2;
import com.gallavik.xdrop.ClearHistoryDialog;
import com.gallavik.xdrop.ClearHistoryListener;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SessionListener;
import com.gallavik.xdrop.ViewUtils;

/**
 * Hosts a HistorySessionFragment, passing the portal and the device on to it.
 */
public class HistorySessionActivity extends BaseActivity2 {

    /**
     * Filled from intent extras in onCreate; each stays null when its extra is absent or was put
     * as null.
     */
    public String portal;
    public String deviceId;
    public String deviceName;

    public HistorySessionFragment fragment;

    /**
     * Static accessor the fragment reaches through its SessionListener to toggle the toolbar
     * image.
     */
    public static ImageView getToolbarImage(HistorySessionActivity activity) {
        return activity.findToolbarImage();
    }

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // detect bundle data
        Intent intent = getIntent();
        // Extras are read before super.onCreate, so these fields are already set when base setup
        // runs.
        if (intent != null) { // parse intent data
            if (intent.hasExtra("device_id")) {
                deviceId = intent.getStringExtra("device_id");
            }
            if (intent.hasExtra("device_name")) {
                deviceName = intent.getStringExtra("device_name");
            }
            if (intent.hasExtra("portal")) {
                portal = intent.getStringExtra("portal");
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_session);

        initToolbar();

        // A null or empty name falls back to the all-files title.
        if (TextUtils.isEmpty(deviceName)) {
            setToolbarTitle(R.string.text_title_all_files);
        } else {
            setToolbarTitle(deviceName);
        }
        // The image is shown and tinted but starts disabled; the fragment's setContentVisible
        // enables it only when the list has content.
        ImageView imageView = findToolbarImage();
        imageView.setVisibility(View.VISIBLE);
        ViewUtils.setIconTint(findToolbarImage(), R.color.colorLink);
        findToolbarImage().setEnabled(false);

        // Create the list fragment and add it as our sole content.
        HistorySessionFragment newFragment = null;
        // Both branches build the same fragment, but only a non-empty device id adds "device_id",
        // so the fragment sees its absence as the all-files view.
        if (TextUtils.isEmpty(deviceId)) {
            // If the layout lacks the container, no fragment is made, fragment stays null and no
            // listener is attached.
            if (findViewById(R.id.frag_container) != null) {
                newFragment = new HistorySessionFragment();
                Bundle args = new Bundle();
                args.putString("portal", portal);
                newFragment.setArguments(args);
                FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frag_container, newFragment);
                // commitAllowingStateLoss lets the transaction proceed even after state was saved,
                // at the cost that it may not survive a restore.
                ft.commitAllowingStateLoss();
            }
        } else {
            if (findViewById(R.id.frag_container) != null) {
                newFragment = new HistorySessionFragment();
                Bundle args = new Bundle();
                args.putString("portal", portal);
                args.putString("device_id", deviceId);
                newFragment.setArguments(args);
                FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frag_container, newFragment);
                ft.commitAllowingStateLoss();
            }
        }
        // The commit runs asynchronously, so the listener is set on the fragment object here,
        // before its view exists.
        fragment = newFragment;
        if (fragment != null) {
            fragment.setListener(new SessionListener(this));
        }
    }

    @Override
    public void onNavigationBack() {
        this.finish();
    }

    @Override
    public void showClearHistoryDialog() {
        // The dialog reads its texts from these argument keys: "title", "msg" and "btn1".
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.title_clear_history));
        bundle.putString("msg", getString(R.string.msg_clear_history));
        bundle.putString("btn1", getString(R.string.action_clear));

        ClearHistoryDialog dialog = new ClearHistoryDialog(this);
        dialog.listener = new ClearHistoryListener(this);

        dialog.setArguments(bundle);
        dialog.showDialog(getSupportFragmentManager(), "clear_history");
    }

    /**
     * A null deviceId or deviceName ends up as a null field, which onCreate treats as the
     * all-files case.
     */
    public static void start(Context context, String portal, String deviceId, String deviceName) {
        Intent intent = new Intent(context, HistorySessionActivity.class);
        intent.putExtra("portal", portal);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("device_name", deviceName);
        context.startActivity(intent);
    }
}
