/*
 * Touch listener that consumes every touch on its view while the dialog is cancelable and lets
 * touches through otherwise.
 */
package com.gallavik.xdrop;

import android.view.MotionEvent;
import android.view.View;

import com.gallavik.xdrop.base.BaseDialogFragment;

public final class DialogTouchListener implements View.OnTouchListener {
    public final BaseDialogFragment dialog;

    public DialogTouchListener(BaseDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return this.dialog.cancelable;
    }
}
