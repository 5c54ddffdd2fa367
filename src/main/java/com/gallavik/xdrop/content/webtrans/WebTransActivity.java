/*
 * Screen for connecting from a computer. It shows two guide images, the hotspot name and password
 * with those values highlighted, and the server URL from IconCache. Hotspot work is driven by a
 * HotspotPresenter that is created in onCreate, resumed in onResume and started in onStartAction
 * only once the file permission check passes. Back presses go to handleBack, which asks for
 * confirmation while transferTask has an active session and otherwise finishes with RESULT_OK.
 * onDestroy resets shared state: ActivityHolder.current, the service mode, the stopListener
 * registration, the transfer task and IconCache.cache.
 */
package com.gallavik.xdrop.content.webtrans;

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

import com.gallavik.xdrop.ActivityHolder;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.BaseActivity2;
import com.gallavik.xdrop.ChangeListener;
import com.gallavik.xdrop.DelayedTaskUtils;
import com.gallavik.xdrop.FileUtils;
import com.gallavik.xdrop.HotspotController;
import com.gallavik.xdrop.HotspotManager;
import com.gallavik.xdrop.IconCache;
import com.gallavik.xdrop.LocalBroadcastHelper;
import com.gallavik.xdrop.PermissionCallback2;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.TransferStatusListener;
import com.gallavik.xdrop.WebTransCallback;
import com.gallavik.xdrop.HotspotPresenter;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

public class WebTransActivity extends BaseActivity2 {

	/**
	 * A sessionId equal to this value means no session, and onDestroy then skips setMode on the
	 * service.
	 */
	public static final int NO_ID = 0;
	public String hotspotName;
	public String hotspotPassword;
	public HotspotManager transferTask;
	public HotspotController shareManager;
	public HotspotPresenter serverHelper;
	public int sessionId;
	public ConfirmDialogFragment quitDialog;
	
	@Override
	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.webshare_activity);
		setTitleText(R.string.pc_connect_name);
		// Initialize UI
		ImageView imageV = (ImageView) findViewById(R.id.webshare_guide_step1);
		AppUtils.setImageResourceSafe(imageV, R.drawable.webshare_guide_step1);
		imageV = (ImageView) findViewById(R.id.webshare_guide_step2);
		AppUtils.setImageResourceSafe(imageV, R.drawable.webshare_guide_step2);
		shareManager = new HotspotController(this);
		// Until a real name is known, the waiting tip is shown in its place.
		hotspotName = getString(R.string.common_tip_waiting);
		showHotspotInfo();
		TextView textV = (TextView) findViewById(R.id.webshare_url);
		String url = IconCache.getServerUrl();
		textV.setText(url);
		// Initialize connecting server
		LocalBroadcastHelper helper = new LocalBroadcastHelper(1);
		ViewGroup root = (ViewGroup) findViewById(R.id.root_view);
		// The helper is given the root container and this activity as host before the presenter is
		// built around it.
		helper.container = root;
		helper.host = this;
		serverHelper = new HotspotPresenter(this, helper, false);
		serverHelper.listener = new ChangeListener(this);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		if (serverHelper != null) {
			serverHelper.resume();
		}
	}
	
	@Override
	public void finish() {
		// Set before finishing, since a result set in onDestroy is not delivered.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public final void onDestroy() {
		ActivityHolder.current = null;
		if (this.service != null && this.sessionId != NO_ID) {
			((TranService)service).setMode(
					this.sessionId);
		}
		// Remove reference to stop listening
		if (transferTask != null) {
			transferTask.removeListener(stopListener);
			transferTask.shutdown();
		}
		IconCache.cache.clear();
		super.onDestroy();
	}
	
	@Override
	public final void onStartAction() {
		// Without permission the presenter is not started here; instead, a PermissionCallback2 is
		// posted to run at once.
		if (FileUtils.hasPermission(this,
				false)) {
			if (serverHelper != null) {
				serverHelper.start();
			}
		} else {
			DelayedTaskUtils.postTaskNow(
					new PermissionCallback2(this, 0));
		}
	}
	
	@Override
	public final void onQuitConfirmed() {
		showQuitDialog();
	}
	
	@Override
	public final void handleBack() {
		// Quitting during an active transfer needs confirmation. With no task, or no active
		// session, the activity finishes directly.
		if (transferTask != null && transferTask.getActiveSession() != null) {
			showQuitDialog();
		} else {
			finish();
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			this.handleBack();
			// Returning true consumes the back key, so the default back handling does not also
			// close the activity.
			return true;
		}

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void showHotspotInfo() {
		String text = getString(
				R.string.webshare_start_step1_info, hotspotName);
		SpannableString spanStr = new SpannableString(text);
		// Only the first occurrence of the name is colored. For example, a name of length 3 found
		// at index 11 gets a span from 11 to 14. If the name is not found, nothing is colored.
		int index = text.indexOf(hotspotName);
		if (index >= 0) {
			spanStr.setSpan(new ForegroundColorSpan(
					getResources().getColor(R.color.common_highlight_textcolor)),
					index, 
					index + hotspotName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		TextView infoText = (TextView) findViewById(R.id.webshare_start_hotspot_info);
		infoText.setText(spanStr);
		// Password info
		TextView passwordInfo = (TextView) findViewById(R.id.webshare_hotspot_password);
		// A null or empty password hides the password line entirely.
		if (TextUtils.isEmpty(hotspotPassword)) {
			passwordInfo.setVisibility(View.GONE);
		} else {
			text = getString(R.string.setting_password_input_password) + ":" 
					+ hotspotPassword;
			spanStr = new SpannableString(text);
			index = text.indexOf(hotspotPassword, 0);
			if (index >= 0) {
				spanStr.setSpan(new ForegroundColorSpan(
						getResources().getColor(R.color.common_highlight_textcolor)),
						index, 
						index + hotspotPassword.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			passwordInfo.setText(spanStr);
			passwordInfo.setVisibility(View.VISIBLE);
		}
	}
	
	public final void showQuitDialog() {
		// Acts as a toggle: with a dialog already showing, a call dismisses it and returns. So
		// onQuitConfirmed or a second back press closes the open dialog rather than stacking
		// another.
		if (quitDialog != null) {
			quitDialog.dismissSafely();
			quitDialog = null;
			return;
		}
		//show dialog for canceling transferring
		Bundle args = new Bundle();
		args.putString("msg", 
				getString(R.string.share_session_sure_quit_sharing));
		quitDialog = new ConfirmDialogFragment(this);
		// Choices made in the dialog are handed to WebTransCallback, and the tag quit names the
		// fragment in the fragment manager.
		quitDialog.controller = new WebTransCallback(this);
		quitDialog.setArguments(args);
		quitDialog.showSafely(getSupportFragmentManager(), "quit");
	}
	
	/**
	 * Created with the activity and detached from transferTask in onDestroy before the task is
	 * shut down.
	 */
	public final TransferStatusListener stopListener 
			= new TransferStatusListener(3, this);
}
