/*
 * Handles the quit confirmation for a TransActivity. On finish it empties the session's send and
 * receive item lists when a transport service is bound, dismisses and clears the quit dialog, then
 * posts a DispatchTask2 for the activity. On dismiss it only clears the dialog reference.
 */
package com.gallavik.xdrop;

import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.TransActivity;

import java.util.ArrayList;

public final class Listener implements ActionCallback {
    public final TransActivity activity;

    public Listener(TransActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        TransActivity activity = this.activity;
        TransportService transService = activity.transService;
        if (transService != null) {
            // Casts the bound service to TranService to reach its session.
            BatchSender mHandler = ((TranService) transService).session;
            mHandler.setItems(TransferDirection.SEND, new ArrayList<>());
            mHandler.setItems(TransferDirection.RECEIVE, new ArrayList<>());
        }
        BaseDialogFragment confirm = activity.quitDialog;
        if (confirm != null) {
            confirm.dismissSafely();
            activity.quitDialog = null;
        }
        DelayedTaskUtils.postTaskNow(new DispatchTask2(activity));
    }

    @Override
    public void onDismiss() {
        activity.quitDialog = null;
    }

}
