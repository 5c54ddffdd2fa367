/*
 * Converts platform insets to an InsetsSnapshot, lets the wrapped InsetsListener transform them,
 * and returns the result. Before API 30 it also runs legacy handling on the stored view and, for
 * insets that differ from lastInsets, records them and requests another apply pass.
 */
package com.gallavik.xdrop;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsHandler implements View.OnApplyWindowInsetsListener {
	public final View view;
	public final InsetsListener listener;
	public InsetsSnapshot lastInsets;
	
	public WindowInsetsHandler(View targetView, InsetsListener listener) {
		view = targetView;
		this.listener = listener;
		lastInsets = null;
	}

	@Override
	public WindowInsets onApplyWindowInsets(View v, WindowInsets originalInsets) {
		InsetsSnapshot insets = InsetsSnapshot.from(originalInsets, v);
		int androidVerCode = Build.VERSION.SDK_INT;
		InsetsListener listener = this.listener;
		if (androidVerCode < 30) {
			// This uses the view given to the constructor, which can differ from v.
			LegacyInsetsHelper.apply(originalInsets, view);
			// 与上次相同的插入：不记录、不再请求重新分发
			if (insets.equals(lastInsets)) {
				return listener.onApplyWindowInsets(v, insets).toWindowInsets();
			}
		}
		lastInsets = insets;
		insets = listener.onApplyWindowInsets(v, insets);
		if (androidVerCode >= 30) {
			return insets.toWindowInsets();
		}
		ViewInsetsHelper.requestApplyInsets(v);
		return insets.toWindowInsets();
	}
}
