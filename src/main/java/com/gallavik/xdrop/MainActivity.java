/*
 * Runs the home screen: a drawer layout holding a navigation view beside a feed view, plus the
 * back, menu, storage-permission and lifecycle handling around them. onCreate registers the
 * activity in AppGlobals.defaultInstance.currentActivity, which onDestroy clears, and onResume and
 * onStop set and clear the shared foreground flag. A back press closes the drawer first, then may
 * offer to install APKs named in HtmlUtils.lastTransferInfo, and otherwise needs a second press
 * within three seconds to move the task to the back. Storage choices from resetStorageSettings and
 * from onActivityResult are written to the same preference keys, and both clear the ApkStorage and
 * CacheHelper caches.
 */
package com.gallavik.xdrop;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.animation.AccelerateInterpolator;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gallavik.xdrop.app.MainService;
import com.gallavik.xdrop.main.MainActionView;
import com.gallavik.xdrop.main.MainFeatureView;
import com.gallavik.xdrop.main.MainView;
import com.gallavik.xdrop.main.navi.NaviView;
import com.gallavik.xdrop.widget.dialog.AuthDialogFragment;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseActivity implements NaviItemClickCallback {
    public static final int DEFAULT_STATE = 0;
    public DrawerLayout drawerLayout;
    public NaviView navigationView;
    public MainView feedView;
    public ConfirmDialogFragment confirmDialog;
    public UpdateManager itemList;
    /**
     * Time in milliseconds of the last back press that showed the exit tip; 0 means no such press
     * yet.
     */
    public long lastBackTime;
    /**
     * Starts true, is set false when a successful request 257 result arrives, and is set true
     * again in onDestroy.
     */
    public boolean isActive = true;
    public boolean isPending;
    /** The upgrade check of DispatchTask mode 5 (posted from onResume), made once and kept here. */
    public UpdateManager upgradeChecker;
    public boolean upgradeDisabled;

    public final ClickDispatcher feedClickListener = new ClickDispatcher(11, this);

    /**
     * Makes the first storage marked selected the storage root and writes a fixed subfolder under
     * it as the storage path; with no storages at all it returns before touching anything.
     */
    public static void resetStorageSettings(final MainActivity activity) {
        List<StorageInfo> infos = PathUtils.getStorages(AppContext.application);
        if (infos.isEmpty()) {
            return;
        }

        // falls back to the first selected storage root with the default folder
        for (int i = 0; i < infos.size(); i++) {
            StorageInfo info = infos.get(i);
            if (info.selected) {
                new PreferenceEditor(AppContext.application).putString("SETTING_STORAGE", info.path);
                String path = new File(info.path, "ShareMi").getAbsolutePath();
                new PreferenceEditor(AppContext.application).putString("storage_path_setting", path);
                // Unlike onActivityResult, which stores the granted tree URI in this key and in
                // storage_path_setting, this branch stores a plain file path and empties the URI
                // key.
                new PreferenceEditor(AppContext.application).putString("AUTH_EXTRA_SDCARD_URI", "");
                break;
            }
        }
        // Both caches are dropped after the loop even when no storage was marked selected.
        ApkStorage.cachedDocument = null;
        CacheHelper.instance = null;
    }

    public static void showAuthDialog(MainActivity activity) {
        String prompt = activity.getString(R.string.setting_authprompt_add_prompt1);
        Bundle bundle = new Bundle();
        bundle.putString("title", activity.getString(R.string.common_tip_prompt));
        bundle.putString("msg", prompt);
        AuthDialogFragment authDialog = new AuthDialogFragment(activity);
        authDialog.callback = new ActionHandler(15, activity);
        authDialog.setArguments(bundle);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, where a plain commit would throw.
        tx.add(authDialog, "auth").show(authDialog).commitAllowingStateLoss();
    }

    /**
     * Works in priority order: an open drawer is closed; else a pending uninstalled-APK prompt is
     * shown; else the double-press exit check runs. Example: a press at 10000 ms stores 10000 and
     * shows the tip, and a press at 12500 ms (2500 ≤ 3000) moves the task back. If the second
     * press comes at 14000 ms, 4000 > 3000, so 14000 is stored and the tip shows again.
     */
    @Override
    public final void handleBack() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
            return;
        }
        if (!isFinishing()) {
            TransSummaryInfo summaryInfo = HtmlUtils.lastTransferInfo;
            if (summaryInfo != null && summaryInfo.uninstalledApks != null
                    && !summaryInfo.uninstalledApks.isEmpty()) {
                if (PrefUtils.uninstallTipPending && PrefUtils.hasUninstalledApks(summaryInfo.uninstalledApks)) {
                    // The flag is cleared before the dialog is built, so this prompt appears at
                    // most once until something sets the flag again.
                    PrefUtils.uninstallTipPending = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", getString(R.string.app_uninstalled_apk_dialog_title));
                    bundle.putString("btn1", getString(R.string.common_operate_install));
                    bundle.putString("btn2", getString(R.string.app_uninstalled_apk_dialog_cancel));
                    ConfirmDialogFragment overlay = new ConfirmDialogFragment(this);
                    overlay.callback = new ConfirmListener(17, this);
                    overlay.setArguments(bundle);
                    overlay.buttonMode = 2;
                    overlay.showWith(getSupportFragmentManager(), "apks");
                    return;
                }
            }
        }
        // a second back press within 3 seconds sends the app to the background
        long now = System.currentTimeMillis();
        if (lastBackTime != 0L && now - lastBackTime <= 3000L) {
            moveTaskToBack(true);
            return;
        }
        lastBackTime = now;

        int tipResId = R.string.main_home_back_to_quit_tip;
        int logoResId = R.drawable.app_exit_toast_logo;
        try {
            String tip = AppContext.application.getResources().getString(tipResId);
            // Toasts are shown directly on the main thread; from any other thread the text and
            // icon are wrapped in a ToastTask and handed to TaskExecutor.
            boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
            if (onMainThread) {
                ToastUtil.showToast(logoResId, tip);
                return;
            }
            ToastTask toastTask = new ToastTask(tip, logoResId, 1);
            TaskExecutor.execute(toastTask);
        } catch (Exception ignored) {
            // the exit hint is optional, so a failed toast is ignored
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks feedView, adapter, actionHolder and its content, stopping silently at any null. It
     * also needs the "id_history" feature enabled and a last transfer summary. It then shows the
     * history tip and counts it up from 1 to completedCount.
     */
    public final void showHistoryAnimation() {
        if (feedView != null && feedView.adapter != null) {
            if (feedView.adapter.actionHolder != null) {
                MainActionView item = (MainActionView) feedView.adapter.actionHolder.content;
                if (item != null && PrefUtils.isFeatureEnabled("id_history")) {
                    TransSummaryInfo summaryInfo = HtmlUtils.lastTransferInfo;
                    if (summaryInfo == null) {
                        return;
                    }

                    item.historyTip.setVisibility(0);
                    int max = summaryInfo.completedCount;
                    // A completedCount of zero or less leaves the tip visible with no animation.
                    if (max > 0) {
                        ValueAnimator animator = ValueAnimator.ofInt(1, max);
                        // The duration grows 200 ms per item up to five items: 3 completed gives
                        // 600 ms, and 12 is capped at 1000 ms.
                        animator.setDuration(Math.min(max, 5) * 200L);
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.addUpdateListener(new AnimationUpdater2(1, item));
                        animator.start();
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        DocumentFileImpl documentFile;
        // Only a successful result for request 257 is handled here; a null intent or URI returns
        // before super.onActivityResult is reached.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            isActive = false;
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }

            BaseTask3 rootDir = BaseTask3.fromUri(this, uri);
            documentFile = new DocumentFileImpl(rootDir);
            StorageInfo info = null;
            Iterator iterator = null;
            String path = documentFile.getFile().getAbsolutePath();
            List<StorageInfo> infos = PathUtils.getStorages(this);
            StorageInfo item;
            // keeps the last storage root contained in the granted path
            for (iterator = infos.iterator(); iterator.hasNext(); info = item) {
                item = (StorageInfo) iterator.next();
                boolean contains = path.contains(item.path);
                if (!contains) {
                    item = info;
                }
            }

            // If no storage root contains the granted path, a UiTask is posted after 500 ms and a
            // failure toast is shown; no permission is taken and no setting changes.
            if (info == null) {
                TaskExecutor.executeDelayed(new UiTask(10, this), 500L);
                ToastUtil.showToastResId(R.string.setting_authprompt_fail_prompt, 1);
                return;
            }

            // read and write uri permission
            final int takeFlags = 3;
            // Taking a persistable grant keeps read and write access to the tree after the app
            // restarts.
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
            // SETTING_STORAGE gets the matched root path, while storage_path_setting and
            // AUTH_EXTRA_SDCARD_URI both get the tree URI string.
            new PreferenceEditor(this).putString("SETTING_STORAGE", info.path);
            String uriStr = uri.toString();
            new PreferenceEditor(AppContext.application).putString("storage_path_setting", uriStr);
            String str2 = uri.toString();
            new PreferenceEditor(AppContext.application).putString("AUTH_EXTRA_SDCARD_URI", str2);
            // The old caches are cleared before ApkStorage gets a fresh document built on the
            // application context for the new tree.
            ApkStorage.cachedDocument = null;
            CacheHelper.instance = null;
            BaseTask3 sdCardDoc = BaseTask3.fromUri(AppContext.application, uri);
            ApkStorage.setDocument(new DocumentFileImpl(sdCardDoc));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered before its layout is set, and onDestroy clears the
        // registration.
        AppGlobals.defaultInstance.currentActivity = this;
        setContentView(R.layout.main_activity);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("PortalFrom")) {
                PortalName.checkEmpty(intent.getStringExtra("PortalFrom"));
            } else {
                PortalName.checkEmpty("unknown_portal");
            }
            // The first-run profile prompt (JobRunner type 3) starts only when an intent is present.
            TaskExecutor.postWithPoolNow(new JobRunner(3, this));
        }

        drawerLayout = findViewById(R.id.drawer_view);
        // Lock mode 0 is DrawerLayout.LOCK_MODE_UNLOCKED, so the drawer can be swiped open as well
        // as toggled in code.
        drawerLayout.setDrawerLockMode(0);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setOnNaviItemClickCallback(this);
        feedView = findViewById(R.id.feed_view);
        feedView.setOnClickListener(feedClickListener);
        AdManager.initAds(this);
        MainService.startJob(this, 3, "EnterMain");
    }

    @Override
    public final void onDestroy() {
        isActive = true;
        if (itemList != null) {
            ((ArrayList) itemList.pending).clear();
            itemList = null;
        }
        AppGlobals.defaultInstance.currentActivity = null;
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; returning true after handleBack keeps the default
        // back behaviour, which would finish the activity, from running.
        if (keyCode == 4) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Acts only on intents carrying PortalFrom. The value "fm_trans_result", in any letter case,
     * posts a TransResultTask for the last transfer when the activity is still alive and the
     * summary has transfer entries; any other value only builds a PortalName.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("PortalFrom")) {
            String fromStr = intent.getStringExtra("PortalFrom");
            if (!"fm_trans_result".equalsIgnoreCase(fromStr)) {
                if (intent.hasExtra("PortalFrom")) {
                    new PortalName(intent.getStringExtra("PortalFrom"), 0);
                } else {
                    new PortalName("unknown_portal", 0);
                }
            } else {
                if (GroupFactory.isActivityGone(this)) return;
                TransSummaryInfo summaryInfo = HtmlUtils.lastTransferInfo;
                if (summaryInfo != null && summaryInfo.transInfos != null && !summaryInfo.transInfos.isEmpty()) {
                    TransResultTask task = new TransResultTask(summaryInfo.transInfos, this);
                    TaskExecutor.postWithPoolNow(task);
                }
            }
        }
    }

    /**
     * The menu key becomes a drawer toggle, and returning false keeps the options menu from being
     * shown; without both views the default menu handling runs.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // the menu key toggles the navigation drawer
        if (drawerLayout != null && navigationView != null) {
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else {
                drawerLayout.openDrawer(navigationView);
            }
            return false;
        } else {
            return super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * Each return to the foreground sets the foreground flag, posts DispatchTask mode 5 after 500
     * ms, and loads apps right away. It then refreshes the history and feature tips of whichever
     * feed holders exist, refreshes the navigation view after 200 ms, and either schedules an
     * interstitial load or, when one is ready, posts an InterstitialAdTask with its ready flag set
     * false.
     */
    @Override
    public final void onResume() {
        super.onResume();
        AppGlobals.defaultInstance.foreground = true;

        TaskExecutor.postWithDelay(new DispatchTask(this, 5), 500L);
        TaskExecutor.postWithPoolNow(new LoadAppsTask(this));
        if (feedView != null && feedView.adapter != null) {
            if (feedView.adapter.actionHolder != null) {
                MainActionView item = (MainActionView) feedView.adapter.actionHolder.content;
                if (item != null) {
                    item.refreshHistoryTip();
                }
            }
            if (feedView.adapter.featureHolder != null) {
                MainFeatureView featureView = (MainFeatureView) feedView.adapter.featureHolder.content;
                if (featureView != null)
                    featureView.refreshTips();
            }
        }

        if (navigationView != null) TaskExecutor.executeDelayed(new UiTask(12, navigationView), 200L);
        if (!AdManager.interstitialReady) {
            AdManager.scheduleLoad();
        } else {
            InterstitialAdTask task = new InterstitialAdTask();
            final boolean ready = false;
            task.interstitialReady = ready;
            TaskExecutor.postTaskNow(task);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        AppGlobals.defaultInstance.foreground = false;
        // A finishing activity skips the drawer cleanup; otherwise the drawer is closed here, so
        // the screen comes back with it shut.
        if (isFinishing()) {
            return;
        }
        if (drawerLayout != null && drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        }
    }
}
