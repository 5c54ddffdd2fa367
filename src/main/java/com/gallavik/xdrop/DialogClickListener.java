/*
 * Click handler for the peer data request dialog: kind 0 confirms, any other kind cancels.
 */
package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.trans.session.peerdata.PeerDataRequestDialogFragment;

public final class DialogClickListener implements View.OnClickListener {

  public final int kind;
  public final PeerDataRequestDialogFragment fragment;

  public DialogClickListener(PeerDataRequestDialogFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
    // Both branches dismiss the dialog first, then report the choice.
    switch (kind) {
      case 0:
        fragment.dismissSafely();
        // Confirm notifies the controller only when one is set; cancel always calls
        // onDialogCancel.
        if (fragment.controller != null) {
          fragment.controller.onConfirm();
        }
        break;
      default:
        fragment.dismissSafely();
        fragment.onDialogCancel();
        break;
    }
  }
}
