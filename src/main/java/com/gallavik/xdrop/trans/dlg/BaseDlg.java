/*
 * Provides the base for overlay dialogs built as a FrameLayout. Every constructor sets the same
 * defaults (cancel on click and on back, not full screen), creates the click dispatcher and then
 * calls init. init records the context, paints the mask background and registers the dispatcher as
 * this view's click listener. Subclasses supply an identifier through getDlgId, and the setters
 * only store flags for other code to read.
 */
package com.gallavik.xdrop.trans.dlg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.ClickDispatcher;
import com.gallavik.xdrop.DlgListener;
import com.gallavik.xdrop.R;

public abstract class BaseDlg extends FrameLayout {
	public Context context;
	public DlgListener listener;
	public boolean clickCancel;
	public boolean backCancel;
	public boolean fullScreen;
	public final ClickDispatcher clickHandler;

	public BaseDlg(Context context) {
		super(context);
		this.clickCancel = true;
		this.backCancel = true;
		this.fullScreen = false;
		// The dispatcher must exist before init runs, because init registers it.
		this.clickHandler = new ClickDispatcher(2, this);
		this.init(context);
	}

	public BaseDlg(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.clickCancel = true;
		this.backCancel = true;
		this.fullScreen = false;
		this.clickHandler = new ClickDispatcher(2, this);
		this.init(context);
	}

	public BaseDlg(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.clickCancel = true;
		this.backCancel = true;
		this.fullScreen = false;
		this.clickHandler = new ClickDispatcher(2, this);
		this.init(context);
	}

	public final void init(Context context) {
		this.context = context;
		AppUtils.setBackgroundSafe(this, R.color.common_mask_background_color);
		this.setOnClickListener(this.clickHandler);
		// Being clickable and focusable, the overlay consumes taps on the mask instead of passing
		// them to views beneath.
		this.setClickable(true);
		this.setFocusable(true);
	}

	public abstract String getDlgId();

	public void setListener(DlgListener listener) {
		this.listener = listener;
	}

	public void setClickCancel(boolean clickCancel) {
		this.clickCancel = clickCancel;
	}

	public void setBackCancel(boolean backCancel) {
		this.backCancel = backCancel;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}


}
