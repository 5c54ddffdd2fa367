package com.gallavik.xdrop;

/**
 * The app's activity base. The window setup, font scale, portrait lock, exit receiver and
 * applyNavigationBarStyle live in {@link HostActivity}; this adds the hooks the screens override:
 * <ul>
 * <li>back: onBackPressed goes to handleBack, then onBackAction, whose default closes the screen
 * (a screen overrides whichever name it uses);</li>
 * <li>isFeatureEnabled: false keeps the default edge-to-edge bar setup off, for screens that set
 * their own window flags (full-screen players).</li>
 * </ul>
 */
public abstract class BaseActivity extends HostActivity {

    public BaseActivity() {
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    public void handleBack() {
        onBackAction();
    }

    /** Default back: what the framework does (close the screen). */
    public void onBackAction() {
        super.onBackPressed();
    }

    public boolean isFeatureEnabled() {
        return true;
    }

    @Override
    public void setupEdgeToEdge() {
        if (isFeatureEnabled()) {
            super.setupEdgeToEdge();
        }
    }
}
