/*
 * Shows a bottom dialog as wide as the screen that turns its fragment arguments into a share
 * payload and lists share targets for it in a grid. onCreate builds the payload from the "msg"
 * argument and attaches the callback listener to it. onCreateView, which the fragment lifecycle
 * runs after onCreate, passes that payload to AppConfig.buildShareTargets and puts the result in
 * the grid.
 */
package com.gallavik.xdrop.socialshare;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.AndroidUtils;
import com.gallavik.xdrop.AppConfig;
import com.gallavik.xdrop.AppQuery;
import com.gallavik.xdrop.ClickDispatcher;
import com.gallavik.xdrop.ConfirmListener;
import com.gallavik.xdrop.NaviAdapter;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.base.BaseBottomFragment;

public class ShareDialogFragment extends BaseBottomFragment {

	public final ConfirmListener callback = new ConfirmListener(27, this);
	public AppQuery shareContent;

	public ShareDialogFragment(FragmentActivity fragmentActivity) {
		super(fragmentActivity);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.socialshare_dialog_fragment;
	}

	@Override
	public final int getDialogWidth() {
		return AndroidUtils.getScreenWidth();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object defaultInstance = AppQuery.defaultInstance;
		// Arguments must be set before the fragment is created, because getString is called on
		// them directly.
		Bundle arguments = getArguments();
		AppQuery content = new AppQuery(28, false);
		String message = arguments.getString("msg");
		content.message = message;
		arguments.getString("title");
		arguments.getString("description");
		arguments.getString("webpage");
		arguments.getString("image");
		Bitmap thumbnail = (Bitmap) arguments.getParcelable("thumbnail");
		// A missing "msg" becomes an empty string, so the payload's message is never null.
		if (message == null) {
			content.message = "";
		}
		content.listener = callback;
		shareContent = content;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass inflates the layout from getLayoutId, and shareContent must already be
		// set by onCreate because the share targets are built from it here.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		((GridView) rootView.findViewById(R.id.list_view)).setAdapter(new NaviAdapter(activity, AppConfig.buildShareTargets(activity, shareContent), 1));
		rootView.findViewById(R.id.content).setOnClickListener(new ClickDispatcher(21, this));
		return rootView;
	}

}
