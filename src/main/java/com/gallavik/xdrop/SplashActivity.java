/*
 * Splash screen that records where the launch came from, then moves on to the main screen once
 * storage access is settled. onCreate derives portalFrom from the launching intent and builds a
 * handler that holds only a weak reference to the activity. It then posts app loading, ad setup
 * and a service job. Storage checks use all-files access on API 30 and later and runtime
 * permissions below. A grant starts the main activity and schedules message 4097. Otherwise a
 * dialog or a permission request is shown, and results come back through onActivityResult or
 * onRequestPermissionsResult.
 */
package com.gallavik.xdrop;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gallavik.xdrop.app.MainService;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {
    public static final int INITIAL_STATE = 0;
    /**
     * Null until onCreate runs, so startMain, scheduleEnter and the storage checks need onCreate
     * to have happened first.
     */
    public WeakHandler handler;
    /**
     * Null unless onCreate finds an extra or a recognised action; while null or empty, no
     * PortalFrom extra is forwarded.
     */
    public String portalFrom;
    public boolean shouldShowSplash = true;
    public boolean isPaused;

    /** Runs the enter-main decision (handler message 4096) after delayMillis; one pending at most. */
    public final void startMain(long delayMillis) {
        this.handler.removeMessages(4096);
        this.handler.sendEmptyMessageDelayed(4096, delayMillis);
    }

    @Override
    public void onPause() {
        // Set before super.onPause and cleared after super.onResume, so it reads true across the
        // whole paused interval.
        this.isPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isPaused = false;
    }
    public static void startMainActivity(SplashActivity activity) {
        try {
            // The implicit action restricted to this package is tried first. If starting it
            // throws, an explicit MainActivity intent with the same extra is used, and the
            // transition animation applies in both cases.
            Intent intent = new Intent();
            intent.setPackage(activity.getPackageName());
            intent.setAction("com.gallavik.xdrop.action.MAIN");
            if (!TextUtils.isEmpty(activity.portalFrom)) {
                intent.putExtra("PortalFrom", activity.portalFrom);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent2 = new Intent(activity, MainActivity.class);
            if (!TextUtils.isEmpty(activity.portalFrom)) {
                intent2.putExtra("PortalFrom", activity.portalFrom);
            }
            activity.startActivity(intent2);
        }
        activity.overridePendingTransition(R.anim.flash_enter_main_anim, R.anim.flash_exit_self_anim);
    }
    public final void requestStoragePermission() {
        String[] storagePermissions = AppPermissions.storagePermissions;
        AppPermissions permissions = DefaultHolder.DEFAULT_INSTANCE;
        // When the write-permission check passes, the main activity starts at once and message
        // 4097 follows after 301 ms; otherwise PermissionTask receives the request outcome.
        if (permissions.isGrantedOrUnknown(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            startMainActivity(this);
            scheduleEnter(300);
            return;
        }
        permissions.requestPermissions(this, AppPermissions.storagePermissions, new PermissionTask(2, this));
    }
    public final void checkStoragePermission() {
        // API 30 and later check all-files access instead of runtime permissions. Without it, a
        // dialog is shown whose click handler is ItemClickListener(26, this).
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                startMainActivity(this);
                scheduleEnter(300);
                return;
            }
            FileUtils.showDialog(this, getResources().getString(R.string.permission_storage), R.drawable.perm_storage_icon, getResources().getString(R.string.permission_storage_content), new ItemClickListener(26, this));
            return;
        }
        requestStoragePermission();
    }
    public final void scheduleEnter(long delayMillis) {
        this.handler.removeMessages(4097);
        // One is added to the delay, so scheduleEnter(300) fires after 301 ms, and any earlier
        // pending 4097 is dropped first.
        this.handler.sendEmptyMessageDelayed(4097, delayMillis + 1);
    }
    @Override
    public final void onActivityResult(int req, int res, Intent data) {
        // Only request codes 1000 and 1100 re-run the storage check; every result still reaches
        // the superclass.
        if (req == 1000 || req == 1100) {
            checkStoragePermission();
        }
        super.onActivityResult(req, res, data);
    }
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.flash_activity);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("PortalFrom")) {
                this.portalFrom = intent.getStringExtra("PortalFrom");
            } else {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    // Actions are compared ignoring case. SHOW_SPLASH clears shouldShowSplash and
                    // leaves portalFrom null, while an empty action leaves both untouched.
                    if ("android.intent.action.MAIN".equalsIgnoreCase(action)) {
                        this.portalFrom = "fm_launcher";
                    } else if ("com.gallavik.xdrop.action.SHARE_SHORTCUT".equalsIgnoreCase(action)) {
                        this.portalFrom = "fm_shortcut";
                    } else if ("com.gallavik.xdrop.action.SHOW_SPLASH".equalsIgnoreCase(action)) {
                        this.shouldShowSplash = false;
                    } else {
                        this.portalFrom = "unknown_portal";
                    }
                }
            }
        }
        WeakHandler weakHandler = new WeakHandler(Looper.getMainLooper());
        // The weak reference keeps delayed messages from holding the activity alive after it
        // finishes.
        weakHandler.ref = new WeakReference<>(this);
        this.handler = weakHandler;
        DelayedTaskUtils.postWithPoolNow(new LoadAppsTask(this));
        SyncTrigger.initAds(this);
        MainService.startJob(this, 3, "EnterMain");
    }
    @Override
    public final void onDestroy() {
        Handler handler = this.handler;
        if (handler != null) {
            // A null token removes every pending callback and message, so no delayed enter step
            // runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    @Override
    public final void onRequestPermissionsResult(int req, String[] permissions, int[] grantResults) {
        String[] storagePermissions = AppPermissions.storagePermissions;
        // The request code is ignored, and every result is forwarded to the shared permission
        // instance.
        DefaultHolder.DEFAULT_INSTANCE.dispatchResult(permissions, grantResults);
    }
}
