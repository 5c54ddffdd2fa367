/*
 * Main screen, holding a drawer with a navigation view and a transfer view. It records which entry
 * point opened it and runs its init, portal and resume tasks off the UI thread. It also handles
 * the result of a folder picker that sets the shared directory. The back key first closes the
 * drawer, then may warn about unsent items with a dialog. Helper methods can fall back to the
 * primary volume's share folder, show an authorisation dialog or force first-time nickname setup.
 * The static accessors let separate task and callback classes reach these methods and the
 * activity's helper.
 */
package com.gallavik.xdrop.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.gallavik.xdrop.VolumeHelper;
import com.gallavik.xdrop.FinishedNotifyTask;
import com.gallavik.xdrop.app.MainJobService;
import com.gallavik.xdrop.ScanTask;
import com.gallavik.xdrop.NotifyApksCallback;
import com.gallavik.xdrop.StorageFile;
import com.gallavik.xdrop.ActivityHelper;
import com.gallavik.xdrop.UnreadHolder;
import com.gallavik.xdrop.StorageCache;
import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.ServiceEntry;
import com.gallavik.xdrop.ConfigCodec;
import com.gallavik.xdrop.LocalServiceEntry;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.main.MainTransView;
import com.gallavik.xdrop.main.navigation.NavigationView;
import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.JobHandlerType;
import com.gallavik.xdrop.DensityUtil;
import com.gallavik.xdrop.UnreadInfo;
import com.gallavik.xdrop.profile.ProfileSettingsActivity;
import com.gallavik.xdrop.PreferenceStore;
import com.gallavik.xdrop.MainInitTask;
import com.gallavik.xdrop.PortalTracker;
import com.gallavik.xdrop.DelayedResumeTask;
import com.gallavik.xdrop.ShareDirectory;
import com.gallavik.xdrop.AppText;
import com.gallavik.xdrop.ResumeTask;
import com.gallavik.xdrop.AuthDialog;
import com.gallavik.xdrop.ViewUtils;
import com.gallavik.xdrop.FolderRetryTask;
import com.gallavik.xdrop.NaviCallback;
import com.gallavik.xdrop.DialogButtonStyle;
import com.gallavik.xdrop.AuthDialogCallback;
import com.gallavik.xdrop.ApkNotice;
import com.gallavik.xdrop.ClearHistoryDialog;
import com.gallavik.xdrop.MainPortalTask;
import com.gallavik.xdrop.VolumeInfo;
import com.gallavik.xdrop.DocumentWrapper;
import com.gallavik.xdrop.TransViewClickListener;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity implements NaviCallback {

    public DrawerLayout drawerLayout;
    public NavigationView naviView;
    public MainTransView transView;

    public ClearHistoryDialog authDialog;
    public ScanTask scanTask;

    /**
     * firstLaunch starts true, is cleared once a folder is picked successfully and is set back to
     * true in onDestroy.
     */
    public boolean needsSetup;
    public boolean firstLaunch = true;

    public static void applyShareFolderFrom(MainActivity activity) {
        activity.applyShareFolder();
    }

    public static void showAuthDialogFrom(MainActivity activity) {
        activity.showAuthDialog();
    }

    public static ActivityHelper getHelper(MainActivity activity) {
        return activity.helper;
    }

    public static void checkNicknameSetupFrom(MainActivity activity) {
        activity.checkNicknameSetup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.init();
        // lay out the window over the entire screen
        getWindow().addFlags(256);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(2131361920);
        applyDefaultSetup(false);

        ThreadUtils.execute(new MainInitTask(this));

        // The portal is recorded before MainPortalTask is started, and a missing extra is recorded
        // as "unknown_portal".
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("PortalFrom")) {
                PortalTracker.setPortal(intent.getStringExtra("PortalFrom"));
            } else {
                PortalTracker.setPortal("unknown_portal");
            }
            ThreadUtils.execute(new MainPortalTask(this));
        }

        // The stub is inflated before the drawer, navigation and transfer views are looked up
        // below.
        ViewStub main = (ViewStub) this.findViewById(R.id.view_main);
        main.inflate();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        naviView = (NavigationView) findViewById(R.id.navigation);
        naviView.init();
        naviView.setOnNaviItemClickCallback(this);

        transView = (MainTransView) findViewById(R.id.trans_view);
        // transClickListener is a field initialiser, so it is already built before onCreate runs.
        transView.setOnClickListener(transClickListener);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("PortalFrom")) {
            // A transfer-result intent does two things. If the app is not in the foreground and
            // there are finished items, it posts a notification task for them. It then always
            // sends the TransFinished job.
            if ("fm_trans_result".equalsIgnoreCase(
                    intent.getStringExtra("PortalFrom"))) {

                if (!ViewUtils.isAppForeground(this)) {
                    UnreadInfo unreadInfo = UnreadHolder.info;
                    if (unreadInfo != null) {
                        List items = unreadInfo.finishedItems;
                        if (items != null && !items.isEmpty()) {
                            ThreadUtils.post(new FinishedNotifyTask(items, this, null));
                        }
                    }
                }

                MainJobService.sendJobIntent(this, JobHandlerType.AD, "TransFinished");

            } else {
                if (intent.hasExtra("PortalFrom")) {
                    // Any other portal value replaces the current tracker.
                    PortalTracker.current = new PortalTracker(intent.getStringExtra("PortalFrom"));
                } else {
                    PortalTracker.current = new PortalTracker("unknown_portal");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // DelayedResumeTask is posted to run 500 ms later, while ResumeTask starts on a worker
        // thread straight away.
        ThreadUtils.postDelayed(new DelayedResumeTask(this), 500L);
        ThreadUtils.execute(new ResumeTask(this));

        // These null checks cover a resume before onCreate has assigned the views.
        if (transView != null) {
            transView.refresh();
        }

        if (naviView != null) {
            naviView.refresh();
        }
    }

    @Override
    public void onDestroy() {
        try {
            for (ServiceEntry entry : ErrorReporter.getInstance().entries) {
                if (entry.active) {
                    LocalServiceEntry localEntry = (LocalServiceEntry) entry;
                }
            }
        } catch (Throwable th) {
        }

        // firstLaunch is reset and the scan task's item list is cleared before the reference is
        // dropped, so a destroyed activity keeps no scan results.
        firstLaunch = true;

        if (this.scanTask != null) {
            this.scanTask.items.clear();
            this.scanTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The drawer is closed only when the activity is stopping without finishing, so it is shut
        // when the user comes back.
        if (isFinishing()) {
            return;
        }

        if (drawerLayout != null && drawerLayout.isDrawerOpen(naviView)) {
            drawerLayout.closeDrawer(naviView);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Once the drawer is available, the menu key toggles it, and returning false stops any
        // options menu from showing.
        if (drawerLayout != null && naviView != null) {
            if (drawerLayout.isDrawerOpen(naviView)) {
                drawerLayout.closeDrawer(naviView);
            } else {
                drawerLayout.openDrawer(naviView);
            }
            return false;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void closeDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(naviView)) {
            drawerLayout.closeDrawer(naviView);
        }
    }

    @Override
    @TargetApi(19)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 257 is handled. firstLaunch is cleared before the
        // null checks, so even an empty result counts.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            firstLaunch = false;
            if (data == null) return;
            Uri uri = data.getData();
            if (uri == null) return;
            DocumentWrapper pickedDocument = DocumentWrapper.fromUri(this, uri);
            String path = new StorageFile(pickedDocument).toFile().getAbsolutePath();
            VolumeInfo folder = null;
            // 取所有可用的、与uri代表的目录匹配的存储卷
            List<VolumeInfo> vols = VolumeHelper.getVolumes(this);
            // Every volume whose path is a substring of the picked path matches, and the last
            // match wins. For example, "/storage/emulated/0/Share" selects "/storage/emulated/0".
            for (VolumeInfo vol : vols) {
                if (path.contains(vol.path)) {
                    folder = vol;
                }
            }
            // If no volume contains the picked folder, FolderRetryTask is handed to
            // ThreadUtils.schedule with 0 and 500 ms. A toast is shown and nothing is saved.
            if (folder == null) {
                ThreadUtils.schedule(new FolderRetryTask(this), 0L, 500L);
                AppText.showToast(2131559058, 1);
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A persistable grant keeps read and write access to the tree after the app
                // restarts.
                MainActivity.this.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            VolumeHelper.select(this, folder);

            // The picked URI string is stored as both the share path and the share URI. The cache
            // is cleared before the new root is set, so no entries from the old folder remain.
            AppText.setSharePath(uri.toString());
            AppText.setShareUri(uri.toString());
            StorageCache.clear();
            DocumentWrapper rootDocument = DocumentWrapper.fromUri(ConfigCodec.appContext, uri);
            ShareDirectory.setRoot(new StorageFile(rootDocument));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            boolean handled = false;

            //drawer layout
            if (drawerLayout != null && drawerLayout.isDrawerOpen(naviView)) {
                drawerLayout.closeDrawer(naviView);
                handled = true;
            }

            if (!handled && !isFinishing()) {
                boolean lost = false;
                UnreadInfo unreadInfo = UnreadHolder.info;
                if (unreadInfo != null) {
                    List ids = unreadInfo.unsentItems;
                    if (ids != null && !ids.isEmpty()) {
                        // The dialog appears only while ApkNotice.pending is set and some unsent
                        // item matches. The flag is cleared at once, so the next back press goes
                        // through.
                        if (ApkNotice.pending && ApkNotice.hasUnsent(ids)) {
                            ApkNotice.pending = false;
                            lost = true;
                        }
                    }
                }

                if (lost) {

                    final Bundle bundle = new Bundle();
                    bundle.putString("msg", getString(2131558464));
                    bundle.putString("btn1", getString(2131558613));
                    bundle.putString("btn2", getString(2131558462));
                    final ClearHistoryDialog dialog = new ClearHistoryDialog(this);
                    dialog.callback = new NotifyApksCallback(this);
                    dialog.setArguments(bundle);
                    dialog.buttonStyle = DialogButtonStyle.TWOBUTTON;
                    FragmentManager fm = getSupportFragmentManager();
                    dialog.showDialog(fm, "notify_apks");

                    handled = true;
                }
            }

            // The event is consumed when the drawer was closed or the dialog was shown; otherwise
            // normal back handling runs.
            if (handled) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void applyShareFolder() {
        List<VolumeInfo> vols = VolumeHelper.getVolumes(ConfigCodec.appContext);
        // With no volumes it returns without clearing the cache.
        if (vols.isEmpty()) {
            return;
        }

        for (VolumeInfo vol : vols) {
            // The first primary volume is selected, with "ShareMi" under its root as the share
            // path and an empty share URI. The cache is cleared even when no volume is primary.
            if (vol.primary) {
                VolumeHelper.select(ConfigCodec.appContext, vol);
                AppText.setSharePath(new File(vol.path, "ShareMi").getAbsolutePath());
                AppText.setShareUri("");
                break;
            }
        }

        StorageCache.clear();
    }

    public final void showAuthDialog() {
        Bundle bundle = new Bundle();
        String s = getString(2131559057);
        bundle.putString("title", getString(2131558643));
        bundle.putString("msg", s);

        AuthDialog authDialog = new AuthDialog(this);
        authDialog.callback = new AuthDialogCallback(this);

        authDialog.setArguments(bundle);
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved, which a plain commit would reject with an exception.
        getSupportFragmentManager().beginTransaction().add(authDialog, "mainAuth").show(authDialog).commitAllowingStateLoss();
    }

    public final void checkNicknameSetup() {
        Context context = ConfigCodec.appContext;
        boolean hasSetup = false;
        SharedPreferences settings = context.getSharedPreferences("Settings", 0);
        if (settings != null) {
            settings.edit();
        }
        String nickowner = null;
        if (settings != null) {
            try {
                // The flag is read as a string, so anything other than a case-insensitive "true"
                // counts as not set up; a value stored as a boolean is read as a boolean.
                nickowner = settings.getString("HAVE_SET_NICKNAME", null);
            } catch (ClassCastException ignore) {
                hasSetup = settings.getBoolean("HAVE_SET_NICKNAME", false);
            }
        }
        if (nickowner != null) {
            try {
                hasSetup = Boolean.valueOf(nickowner);
            } catch (Exception e) {
            }
        }
        // When setup is not recorded, a default user name is stored and the profile screen is
        // opened with request 258. The flag is then set to true straight away, so this runs once
        // even if the profile screen is left without saving.
        if (!hasSetup) {
            AppText.putString("USER_NAME", AppText.userName = AppText.getDefaultUserName());
            ProfileSettingsActivity.start(this, 258, true);
            new PreferenceStore(ConfigCodec.appContext, "Settings").putBoolean("HAVE_SET_NICKNAME", true);
        }
    }

    public View.OnClickListener transClickListener = new TransViewClickListener(this);

    public void stopTransView() {
        if (transView != null) {
            transView.stop();
        }
    }

    /**
     * Returns null until transView has been assigned in onCreate.
     */
    public View getHistoryView() {
        if (transView != null) {
            return transView.getHistoryView();
        }
        return null;
    }
}
