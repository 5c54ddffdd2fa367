package com.gallavik.xdrop;

import android.view.View;

/**
 * Action 0 is the right image, 1 is return, and any other value falls through to the right text.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final BaseTitleActivity controller;

    public ActionClickListener(BaseTitleActivity controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                controller.onRightImageClick();
                return;
            case 1:
                controller.onReturnClick();
                return;
            default:
                controller.onRightTextClick();
        }
    }
}
