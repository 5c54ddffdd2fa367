package com.gallavik.xdrop;

import com.gallavik.xdrop.content.jio.JioShareActivity;

/** The Jio share screen's quit dialog: confirming closes the screen, dismissing forgets the dialog. */
public final class QuitListener implements ActionCallback {
    public final JioShareActivity activity;

    public QuitListener(JioShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.finish();
    }

    @Override
    public void onDismiss() {
        activity.quitDialog = null;
    }
}
