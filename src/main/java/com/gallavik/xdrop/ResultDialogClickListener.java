/*
 * Handles clicks in the receive-result dialog for its owning ReceiverFooterHolder, according to an
 * action code. Action 0 opens history from any clicked view. Any other action routes by view id,
 * either dismissing the dialog or opening history.
 */
package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.history.HistoryMainActivity;

public final class ResultDialogClickListener implements View.OnClickListener {
    public final int action;
    public final ReceiverFooterHolder owner;

    public ResultDialogClickListener(ReceiverFooterHolder owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        final ReceiverFooterHolder owner = this.owner;
        final int action = this.action;
        switch (action) {
            case 0:
                HistoryMainActivity.start(
                        owner.dialog.activity, "trans_receive_dlg_type", "page_history");
                break;
            default:
                // Views with any other id fall through and do nothing.
                if (view.getId() == R.id.ok_button) {
                    owner.dialog.dismissSafely();
                } else if (view.getId() == R.id.more_details) {
                    HistoryMainActivity.start(
                            owner.dialog.activity, "trans_receive_dlg", "page_history");
                }
                break;
        }
    }
}
