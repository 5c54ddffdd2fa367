/*
 * Base activity for the screens that extend it. It lays the window out edge to edge, recolours the
 * system bars, pins font scale to 1.0, wraps the base context through LocaleHelper and locks
 * portrait. onCreate registers a back callback on API 33+ and a local-broadcast exit receiver, and
 * onDestroy undoes both, guarded by receiverRegistered. onPause stamps Counters.idCounter with the
 * time and onResume reads it back to launch the splash action after a long absence; both also
 * submit a BackgroundTask and forward to IronSource. onActivityResult finishes a pending wallpaper
 * request tracked in WallpaperSession.
 */
package com.gallavik.xdrop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ironsource.mediationsdk.IronSource;
import com.gallavik.xdrop.trans.TransActivity;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HostActivity extends FragmentActivity {
    public Object helper;
    /**
     * Lets onCreate register the exit receiver at most once and onDestroy unregister it only after
     * a registration; compareAndSet makes each check-and-flip atomic.
     */
    public final AtomicBoolean receiverRegistered = new AtomicBoolean(false);
    /**
     * Receives the EXIT_SELF action registered in onCreate; built with code 3 and this activity.
     */
    public final MultiReceiver exitReceiver =
            new MultiReceiver(3, this);
    /**
     * Kept so onDestroy can unregister the same instance onCreate registered; stays null below API
     * 33.
     */
    public BackCallback backCallback;
    public PowerManager.WakeLock wakeLock;

    /**
     * Colours the navigation bar of any activity and sets its bar appearance through the same
     * API-level helper choice as setupEdgeToEdge, but without that method's defaults or status bar
     * work; color goes to DateUtils.getColor the same way the R.color ids do there.
     */
    public static void applyNavigationBarStyle(Activity activity, int color, boolean isDark) {
        Window window = activity.getWindow();
        window.setNavigationBarColor(DateUtils.getColor(activity, color));
        View rootView = window.getDecorView();
        ConfirmListener deviceListener = new ConfirmListener(rootView);
        int sdkInt = Build.VERSION.SDK_INT;
        FullscreenBase strategy;
        // Picks the insets helper by API level: 30 and up gets Api30InsetsHelper with 1, 26 to 29
        // FullscreenWindow, 23 to 25 Api23InsetsHelper, and anything older Api30InsetsHelper with
        // 0.
        if (sdkInt >= 30) strategy = new Api30InsetsHelper(window, deviceListener, 1);
        else if (sdkInt >= 26) strategy = new FullscreenWindow(window, deviceListener, 0);
        else if (sdkInt >= 23) strategy = new Api23InsetsHelper(window, deviceListener, 0);
        else strategy = new Api30InsetsHelper(window, deviceListener, 0);
        strategy.setLightBars(isDark);
    }

    /**
     * Runs after every content change through onContentChanged, so each step must tolerate
     * repeats: flags and colours are simply reapplied, and the API 35 status bar view is looked up
     * by tag before one is created.
     */
    public void setupEdgeToEdge() {
        Window window = getWindow();
        int statusBarColor = DateUtils.getColor(this, R.color.primary_color);

        // Bar colours only take effect when the window draws the system bar backgrounds and the
        // status bar is not translucent, so both flags are set before the colour calls.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(DateUtils.getColor(this, R.color.white));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CompatHelper.disableStatusBarContrast(window);
            CompatHelper.disableNavBarContrast(window);
        }

        View rootView = window.getDecorView();
        ConfirmListener deviceListener = new ConfirmListener(rootView);
        int sdkInt = Build.VERSION.SDK_INT;
        FullscreenBase strategy;
        // Same API-level choice as in applyNavigationBarStyle; unlike that method, this path
        // applies the helper's defaults and always passes true to setLightBars.
        if (sdkInt >= 30) strategy = new Api30InsetsHelper(window, deviceListener, 1);
        else if (sdkInt >= 26) strategy = new FullscreenWindow(window, deviceListener, 0);
        else if (sdkInt >= 23) strategy = new Api23InsetsHelper(window, deviceListener, 0);
        else strategy = new Api30InsetsHelper(window, deviceListener, 0);
        strategy.applyDefaults();
        strategy.setLightBars(true);

        // From API 35 the window is drawn edge to edge and setStatusBarColor has no visible
        // effect, so the colour is painted inside the content view instead.
        if (Build.VERSION.SDK_INT >= 35) {
            FrameLayout contentView = findViewById(android.R.id.content);
            if (contentView != null) {
                for (int i = 0; i < contentView.getChildCount(); i++) {
                    View child = contentView.getChildAt(i);
                    // A DrawerLayout draws its own status bar background, so it takes the colour
                    // and the method returns before any extra view is added; only direct children
                    // of the content view are checked.
                    if (child instanceof androidx.drawerlayout.widget.DrawerLayout) {
                        ((androidx.drawerlayout.widget.DrawerLayout) child).setStatusBarBackground(new android.graphics.drawable.ColorDrawable(statusBarColor));
                        return;
                    }
                }

                // The tag lets repeated calls find the view added last time instead of stacking a
                // new one on every content change.
                View statusBarBg = contentView.findViewWithTag("edge_to_edge_status_bg");
                if (statusBarBg == null) {
                    statusBarBg = new View(this);
                    statusBarBg.setTag("edge_to_edge_status_bg");
                    // Created with height 0 and pinned to the top; index 0 makes it the first
                    // child drawn, so it sits behind the other content.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    params.gravity = android.view.Gravity.TOP;
                    contentView.addView(statusBarBg, 0, params);
                }
                statusBarBg.setBackgroundColor(statusBarColor);

                // A ChangeListener built around the view becomes its insets listener, then an
                // insets dispatch is requested for it.
                ChangeListener decorInsets = new ChangeListener(statusBarBg);
                Field field = ReflectUtils.cachedField;
                ViewInsetsHelper.setInsetsListener(statusBarBg, decorInsets);
                ViewInsetsRequester.request(statusBarBg);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) statusBarBg.getLayoutParams();
                // Fallback while the height is still 0: the platform status_bar_height dimension
                // is used; getIdentifier returns 0 when that resource is absent, and the view then
                // stays at height 0.
                if (lp.height == 0) {
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        lp.height = getResources().getDimensionPixelSize(resourceId);
                        statusBarBg.setLayoutParams(lp);
                    }
                }
            }
        }
    }

    /**
     * The base context is wrapped before super receives it, so everything the activity reads
     * through its base context comes from LocaleHelper's wrapped context.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // An ArrayIndexOutOfBoundsException raised while dispatching is swallowed and the event
        // reported as not consumed; any other exception still propagates.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public final Resources getResources() {
        // Font scale is forced to 1.0 on the returned Resources each time they are fetched, so
        // text sizes ignore the system font setting; the configuration is only rewritten when the
        // scale differs from 1.0.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Only request code 4372 is handled here: on RESULT_OK the pending file is decoded, on any
     * other result the session is just cleared; every result still reaches super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4372 && resultCode == Activity.RESULT_OK) {
            final Context applicationContext = getApplicationContext();
            PendingFile pending = WallpaperSession.pending;
            // A missing pending entry and a file that no longer exists both end in the failure
            // toast.
            if (pending == null || !pending.file.exists()) {
                ToastUtil.show(R.string.photo_set_wallpaper_fail, 0);
                WallpaperSession.clear();
            } else {
                try {
                    // decodeFile returns null for an unreadable or non-image file, which also
                    // gives the failure toast; decoding runs on the calling thread, and only the
                    // decoded bitmap goes to the executor inside a DispatchTask.
                    final Bitmap bitmap = BitmapFactory.decodeFile(WallpaperSession.pending.file.getAbsolutePath());
                    if (bitmap == null) {
                        ToastUtil.show(R.string.photo_set_wallpaper_fail, 0);
                    } else {
                        TaskExecutor.postWithPoolNow(new DispatchTask(applicationContext, bitmap));
                    }
                } catch (Throwable e) {
                    // If the failure toast itself throws, the session is cleared before
                    // rethrowing; otherwise control falls through to the clear below, so every
                    // path in this branch clears WallpaperSession.
                    try {
                        ToastUtil.show(R.string.photo_set_wallpaper_fail, 0);
                    } catch (Throwable error) {
                        WallpaperSession.clear();
                        throw error;
                    }
                }
                WallpaperSession.clear();
            }
        } else if (requestCode == 4372) {
            WallpaperSession.clear();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onContentChanged() {
        super.onContentChanged();
        // Reapplies edge-to-edge after each setContentView, since the API 35 status bar view must
        // be added to whatever content is current.
        setupEdgeToEdge();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        // Content is laid out behind the system bars: through DecorFitHelper on API 30+, or below
        // that by OR-ing 0x700 into the decor view's system UI visibility, keeping any flags
        // already set.
        if (Build.VERSION.SDK_INT >= 30) {
            DecorFitHelper.setDecorFitsSystemWindows(window, false);
        } else {
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | 0x700);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            // Stored in the field so onDestroy can pass the identical instance to unregister.
            BackCallback backCallback = new BackCallback(this);
            this.backCallback = backCallback;
            BackDispatcherHelper.register(getOnBackInvokedDispatcher(), backCallback);
        }
        
        // Every subclass is forced into portrait here, after super.onCreate.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Register exit receiver idempotently
        if (receiverRegistered.compareAndSet(false, true)) {
            try {
                IntentFilter filter = new IntentFilter();
                // Only this one action is matched, and the receiver goes through
                // LocalBroadcastHelper rather than Context.registerReceiver.
                filter.addAction("com.gallavik.xdrop.action.EXIT_SELF");
                LocalBroadcastHelper.getInstance(this).registerReceiver(exitReceiver, filter);
            } catch (Exception ignored) { }
        }
    }

    @Override
    public void onDestroy() {
        // backCallback is non-null only when onCreate ran on API 33+, so the null check also
        // covers a destroy without that registration.
        if (Build.VERSION.SDK_INT >= 33 && this.backCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this.backCallback);
        }
        // Unregister exit receiver idempotently
        if (receiverRegistered.compareAndSet(true, false)) {
            try {
                LocalBroadcastHelper.getInstance(this).unregisterReceiver(exitReceiver);
            } catch (Exception ignored) { }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        final Context applicationContext = getApplicationContext();
        // A BackgroundTask with code 3 goes to the fixed pool (onResume submits code 2), then the
        // pause time is stored in Counters.idCounter for onResume to measure the absence.
        TaskExecutor.submitToFixedPool(new BackgroundTask(applicationContext, 3));
        Counters.idCounter.set(System.currentTimeMillis());
        boolean adsInitialized = AdManager.initialized;
        // IronSource is told about each pause here and each resume in onResume.
        IronSource.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantFlags) {
        super.onRequestPermissionsResult(requestCode, permissions, grantFlags);
        String[] arr = AppPermissions.storagePermissions;
        // Results for every request code are forwarded, with the permission names and grant flags,
        // to the shared DefaultHolder instance.
        DefaultHolder.DEFAULT_INSTANCE.dispatchResult(permissions, grantFlags);
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Context applicationContext = getApplicationContext();
        TaskExecutor.submitToFixedPool(new BackgroundTask(applicationContext, 2));
        // getAndSet reads the time the last onPause stored and replaces it with now;
        // getAndSet(false) consumes the Counters.initialized flag, so at most one resume acts on a
        // given setting of it.
        long lastPauseTime = Counters.idCounter.getAndSet(System.currentTimeMillis());
        boolean wasMarked = Counters.initialized.getAndSet(false);
        // The splash action starts only when the flag was set, a pause time exists, more than
        // 1,800,000 ms (30 minutes) passed since it and no TransActivity is open; paused at t and
        // resumed at t + 31 min qualifies, t + 29 min does not.
        if (wasMarked && lastPauseTime != 0 && Math.abs(System.currentTimeMillis() - lastPauseTime) > 1800000 && !NotificationController.isActivityOpen(TransActivity.class)) {
            try {
                // The intent is limited to this app's package; an ActivityNotFoundException
                // rethrown by startActivity lands in the catch below and is only printed.
                Intent splashIntent = new Intent("com.gallavik.xdrop.action.SHOW_SPLASH");
                splashIntent.setPackage(getPackageName());
                startActivity(splashIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean adsInitialized = AdManager.initialized;
        IronSource.onResume(this);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
    }

    /**
     * Only ActivityNotFoundException reaches the caller; any other Throwable from the launch is
     * swallowed and the call returns as if it succeeded.
     */
    @Override
    public final void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw e;
        } catch (Throwable th) {
        }
    }

    @Override
    public final void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
    }
}
