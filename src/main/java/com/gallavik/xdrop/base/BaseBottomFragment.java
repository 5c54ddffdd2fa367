/*
 * Gives dialog fragments a window anchored to the bottom that slides in. It reapplies the common
 * dialog style on create and, once started, moves the window to the bottom and sets the slide
 * animation.
 */
package com.gallavik.xdrop.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.R;

public abstract class BaseBottomFragment extends BaseDialogFragment {

	public BaseBottomFragment(FragmentActivity wrapper) {
		super(wrapper);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int styleId = R.style.common_dialog_style;
		setStyle(STYLE_NORMAL, styleId);
	}

	@Override
	public final void onStart() {
		// super.onStart first lets BaseDialogFragment center the window and size it. The bottom
		// gravity set here then overrides that centering, and any failure is ignored.
		super.onStart();
		try {
			Dialog dialog = getDialog();
			if (dialog == null) return;
			Window window = dialog.getWindow();
			if (window != null) {
				// The animation is set on the window's attributes and written back with
				// setAttributes so the window applies it.
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				window.setGravity(Gravity.BOTTOM);
				layoutParams.windowAnimations = R.style.DialogSlideBottomAnimation;
				window.setAttributes(layoutParams);
			}
		} catch (Exception ignore) {
		}
	}

}
