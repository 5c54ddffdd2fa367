package com.gallavik.xdrop;

import android.view.View;

/**
 * Action 0 is the right image, 1 is return, and any other value falls through to the right text.
 * Action 6 is the splash screen's first-run start button: it records the accepted agreement and
 * goes on to the main screen.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final BaseTitleActivity controller;
    public final SplashActivity splash;

    public ActionClickListener(BaseTitleActivity controller, int action) {
        this.action = action;
        this.controller = controller;
        this.splash = null;
    }

    public ActionClickListener(int action, SplashActivity splash) {
        this.action = action;
        this.controller = null;
        this.splash = splash;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 6:
                // LoadAppsTask shows the welcome only while KEY_SHOW_AGREEMENT is unset or false.
                new PreferenceEditor(AppContext.context).putBoolean("KEY_SHOW_AGREEMENT", true);
                v.setEnabled(false);
                splash.startMain(0L);
                return;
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
