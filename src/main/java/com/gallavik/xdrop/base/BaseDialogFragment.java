/*
 * Base for the app's dialog fragments. A subclass gives a layout id, and the base inflates it and
 * builds the dialog with the cancelable flag and key listener. On start it centers a transparent
 * window sized by getDialogWidth and getDialogHeight. Cancelling goes to the optional controller,
 * and dismissal calls clearState on the optional dismissListener. show and tryShow skip a gone
 * activity and fall back to a state-loss commit when the normal show throws IllegalStateException.
 */
package com.gallavik.xdrop.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gallavik.xdrop.ActionCallback;
import com.gallavik.xdrop.DialogKeyListener;
import com.gallavik.xdrop.DialogTouchListener;
import com.gallavik.xdrop.DisplayUtils;
import com.gallavik.xdrop.GroupFactory;
import com.gallavik.xdrop.InitCallback;
import com.gallavik.xdrop.R;

public abstract class BaseDialogFragment extends DialogFragment {

	/**
	 * Set by the constructor and replaced in onAttach with the attached context, which must be a
	 * FragmentActivity or the cast throws.
	 */
	public FragmentActivity activity;

	/**
	 * Read only in onCreateDialog, so it must be set before the dialog is built to take effect.
	 */
	public boolean cancelable = true;
	public final DialogKeyListener keyListener = new DialogKeyListener(this);
	public InitCallback dismissListener = null;

	public ActionCallback controller = null;

	public BaseDialogFragment(FragmentActivity wrapper) {
		this.activity = wrapper;
	}

	public abstract int getLayoutId();

	public int getDialogWidth() {
		// Screen width minus the common_30 dimension on each side. For example, a 1080 px screen
		// with common_30 at 90 px gives 900 px.
		return DisplayUtils.getScreenWidth() - activity.getResources().getDimensionPixelSize(R.dimen.common_30) * 2;
	}

	public int getDialogHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int styleId = R.style.common_dialog_style;
		setStyle(STYLE_NORMAL, styleId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnTouchListener(new DialogTouchListener(this));
	}

	@Override
	public void onStart() {
		// super.onStart sits inside the try, so a failure there or in window setup is swallowed
		// and the dialog still shows.
		try {
			super.onStart();
			Dialog dialog = getDialog();
			if (dialog == null) return;
			Window window = dialog.getWindow();
			if (window != null) {
				window.setGravity(Gravity.CENTER);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Size is reapplied on every start, so subclasses control it by overriding the two
				// size getters.
				window.setLayout(getDialogWidth(), getDialogHeight());
			}
		} catch (Throwable ignore) {
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setCancelable(cancelable);
		dialog.setOnKeyListener(keyListener);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal, after the framework's own dismiss handling.
		if (dismissListener != null) dismissListener.clearState();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// Without a dialog, the fragment must not try to attach its view to one
		if (getDialog() == null) {
			setShowsDialog(false);
		}
		try {
			super.onActivityCreated(savedInstanceState);
		} catch (Exception ignore) {
		}
	}

	@Override
	public final void onAttach(@NonNull Context context) {
		super.onAttach(context);
		this.activity = ((FragmentActivity) context);
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		// Routes cancellation through onDialogCancel so subclasses can override it; with no
		// controller set, cancelling does nothing extra.
		onDialogCancel();
	}

	public void onDialogCancel() {
		if (controller != null) {
			controller.onCancelled();
		}
	}

	public final void dismissSafely() {
		try {
			dismiss();
		} catch (Exception ignore) {
		}
	}

	public void show(FragmentManager manager, String tag) {
		// When GroupFactory reports the activity gone, no show is attempted.
		if (GroupFactory.isActivityGone(activity)) return;
		try {
			// DialogFragment.show sets the shown flags and commits; a state-loss failure is retried
			// below with commitAllowingStateLoss.
			super.show(manager, tag);
		} catch (IllegalStateException e) {
			try {
				manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Works like show but reports the outcome. It returns true after the normal show or the
	 * state-loss commit, and false when the activity is gone or both attempts fail.
	 */
	public final boolean tryShow(FragmentManager manager, String tag) {
		if (GroupFactory.isActivityGone(activity)) return false;
		try {
			super.show(manager, tag);
			return true;
		} catch (IllegalStateException e) {
			try {
				manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
				return true;
			} catch (Exception ignore) {
			}
		}
		return false;
	}

}
