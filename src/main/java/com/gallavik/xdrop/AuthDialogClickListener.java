/*
 * Handles clicks on an AuthDialogFragment's buttons. Action 0 dismisses the dialog and runs its
 * controller's onAction if one is set; any other action dismisses it and calls onDialogCancel.
 */
package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.widget.dialog.AuthDialogFragment;

public final class AuthDialogClickListener implements View.OnClickListener {
    public final int actionId;
    public final AuthDialogFragment dialog;

    public AuthDialogClickListener(AuthDialogFragment dialog, int actionId) {
        this.actionId = actionId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissal comes first in both branches, so the dialog is already closing when the
        // follow-up runs.
        switch (actionId) {
            case 0:
            {
                BaseDialogFragment base = dialog;
                base.dismissSafely();
                ActionCallback controller = base.controller;
                if (controller != null) {
                    controller.onAction();
                }
                break;
            }
            default:
            {
                BaseDialogFragment base = dialog;
                base.dismissSafely();
                base.onDialogCancel();
                break;
            }
        }
    }
}
