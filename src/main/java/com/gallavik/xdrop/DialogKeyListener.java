package com.gallavik.xdrop;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.gallavik.xdrop.base.BaseDialogFragment;

/**
 * Key listener of a {@link BaseDialogFragment}'s dialog: the back key is swallowed while the
 * fragment is not cancelable, otherwise the dialog handles it as usual.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {

    public final BaseDialogFragment fragment;

    public DialogKeyListener(BaseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && !fragment.cancelable;
    }
}
