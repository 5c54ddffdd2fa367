/*
 * Routes a click on the main screen's action buttons by type. 0 starts a normal send through
 * FileSizeUtils and any other type opens TransActivity for receiving, both launched from the
 * owner's activity. A repeated click caught by GroupFactory.isDoubleClick is dropped before
 * anything starts.
 */
package com.gallavik.xdrop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.trans.TransActivity;

public final class MainActionClickListener implements View.OnClickListener {
    public final int type;
    public final ButtonListeners owner;

    public MainActionClickListener(ButtonListeners owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        final ButtonListeners owner = this.owner;
        switch (type) {
            case 0:
                if (GroupFactory.isDoubleClick(view)) {
                    return;
                }
                FragmentActivity activity = (FragmentActivity) owner.activity;
                Intent intent = activity.getIntent();
                // Extras stay null when the activity has no intent; otherwise the launching
                // intent's extras are passed on with the send request.
                Bundle extras = null;
                if (intent != null) {
                    extras = intent.getExtras();
                }
                FileSizeUtils.startTransfer(activity, extras, TransferType.SEND_NORMAL, null,
                        "main_trans_view_send", null);
                break;
            default:
                if (GroupFactory.isDoubleClick(view)) {
                    return;
                }
                TransferType mTransferType = TransferType.RECEIVE;
                FragmentActivity mActivity = (FragmentActivity) owner.activity;
                // The receive screen is opened directly with portal type 0, and the
                // "main_trans_view_receive" label records where it came from.
                Intent mIntent = new Intent(mActivity, TransActivity.class);
                mIntent.putExtra("SharePortalType", 0);
                mIntent.putExtra("portal_from", "main_trans_view_receive");
                mActivity.startActivity(mIntent);
                break;
        }
    }
}
