package com.gallavik.xdrop;

/**
 * The app's activity base. Everything lives in {@link HostActivity} (edge-to-edge bars, fixed
 * font scale, portrait lock, exit receiver, applyNavigationBarStyle); the screens name it by this
 * name.
 */
public abstract class BaseActivity extends HostActivity {

    public BaseActivity() {
    }
}
