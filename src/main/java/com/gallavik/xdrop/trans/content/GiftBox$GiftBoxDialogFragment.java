/*
 * Shows a floating dialog that lists gift-box items and lets the user clear them. The layout's
 * list is bound to the adapter field, the clear button forwards to controller2.clearAll, and
 * loadGiftList posts a GiftLoadTask to the thread pool. Neither adapter nor controller2 is
 * assigned in this class, so both must be set on the instance before the view is created or a
 * click arrives. Dismissing the dialog releases the controller and drops every view and activity
 * reference.
 */
package com.gallavik.xdrop.trans.content;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.AndroidUtils;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.GiftBoxAdapter;
import com.gallavik.xdrop.GiftLoadTask;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.TaskDispatcher2;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.base.BaseDialogFragment;

public class GiftBox$GiftBoxDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	public static final int DEFAULT_FLAG;
	public TextView titleView;
	public View clearButton;
	public TaskDispatcher2 controller2;
	public GiftBoxAdapter adapter;

	static {
		DEFAULT_FLAG = 0;
	}

	public GiftBox$GiftBoxDialogFragment(FragmentActivity dialog) {
		super(dialog);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.share_content_gift_box_opened_floating;
	}

	@Override
	public final int getDialogWidth() {
		// The dialog spans the screen minus a common_10 margin on each side; for example, a 1080
		// px screen with a 30 px dimension gives 1020 px.
		int width = AndroidUtils.getScreenWidth();
		return width - 2 * getResources().getDimensionPixelSize(R.dimen.common_10);
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.gift_clear) {
			this.controller2.clearAll();
		}
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The listener is detached before the fields are nulled, so a late click cannot reach this
		// fragment. Fields are nulled after the controller is released.
		if (this.clearButton != null) {
			this.clearButton.setOnClickListener(null);
		}
		if (this.controller2 != null) {
			this.controller2.release();
		}
		this.clearButton = null;
		this.titleView = null;
		this.adapter = null;
		this.controller2 = null;
		this.activity = null;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = (ListView) view.findViewById(R.id.gift_list);
		listView.setAdapter(this.adapter);
		this.clearButton = view.findViewById(R.id.gift_clear);
		this.clearButton.setOnClickListener(this);
		this.titleView = (TextView) view.findViewById(R.id.gift_title);
		// Loading starts only after the list and title views exist.
		loadGiftList();
	}

	public final void loadGiftList() {
		// No load is posted once the inherited activity is gone, including after onDismiss has
		// cleared it.
		if (!AppUtils.isActivityGone(this.activity)) {
			GiftLoadTask giftLoadTask = new GiftLoadTask(this);
			TaskExecutor.postWithPoolNow(giftLoadTask);
		}
	}
}
