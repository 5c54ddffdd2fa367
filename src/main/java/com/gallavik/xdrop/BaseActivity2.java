package com.gallavik.xdrop;

/**
 * Title-bar activity for the sharing screens. The screens name the title-bar hooks differently;
 * each name hands over to the next, so whichever one a screen overrides is the one that runs:
 * <ul>
 * <li>return arrow: onReturnClick, onNavigationBack, onToolbarBack, onQuitConfirmed,
 * onTitleBackClick, then the back-key hook;</li>
 * <li>back key (BaseActivity.onBackPressed): handleBack, onBackRequested, then finish();</li>
 * <li>right text button (start / retry): onStartAction, onStartShare, onRetryRequested,
 * onTitleActionClick;</li>
 * <li>right image button: onTitleMenuClick.</li>
 * </ul>
 */
public abstract class BaseActivity2 extends BaseTitleActivity {

    public BaseActivity2() {
    }

    // ---- return arrow ----

    @Override
    public void onReturnClick() {
        onNavigationBack();
    }

    public void onNavigationBack() {
        onToolbarBack();
    }

    public void onToolbarBack() {
        onQuitConfirmed();
    }

    public void onQuitConfirmed() {
        onTitleBackClick();
    }

    public void onTitleBackClick() {
        handleBack();
    }

    // ---- back key ----

    @Override
    public void handleBack() {
        onBackRequested();
    }

    public void onBackRequested() {
        finish();
    }

    // ---- right text button ----

    @Override
    public void onRightTextClick() {
        onStartAction();
    }

    public void onStartAction() {
        onStartShare();
    }

    public void onStartShare() {
        onRetryRequested();
    }

    public void onRetryRequested() {
        onTitleActionClick();
    }

    /** Last name of the right-text hook; a screen without that button leaves it as is. */
    public void onTitleActionClick() {
    }

    // ---- right image button ----

    @Override
    public void onRightImageClick() {
        onTitleMenuClick();
    }

    /** Last name of the right-image hook; a screen without that button leaves it as is. */
    public void onTitleMenuClick() {
    }
}
