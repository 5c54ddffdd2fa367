package com.gallavik.xdrop;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

/**
 * The confirmation dialog under the name some screens use (clear history, quit): arguments
 * "title", "msg", "btn1", "btn2", and confirmListener called on the chosen button.
 */
public class ClearHistoryDialog extends ConfirmDialogFragment {
    public ClearHistoryDialog(FragmentActivity activity) {
        super(activity);
    }

    public void dismissDialog() {
        dismissSafely();
    }
}
