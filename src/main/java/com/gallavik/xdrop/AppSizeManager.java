/*
 * Shows app sizes in text views and schedules the loading of user and system app lists. The
 * constructor looks up the hidden PackageManager.getPackageSizeInfo by reflection, in the
 * signature matching the SDK level. It also registers for local package-state broadcasts and loads
 * the group labels. requestSize either writes a size directly or parks the app and an updater in
 * two maps keyed by package name before calling getPackageSizeInfo. onPackageSizeResult then takes
 * both entries out together under the pendingSizeRequests lock and updates the view.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.HashMap;

public final class AppSizeManager {
    public AppListListener systemAppsLoader;
    public AppListListener userAppsLoader;
    public Context context;
    /**
     * Both maps are keyed by package name and only touched while holding pendingSizeRequests'
     * monitor; entries are added and removed in pairs across the two maps.
     */
    public final HashMap pendingSizeRequests = new HashMap();
    public final HashMap sizeCallbacks = new HashMap();
    public final Method getPackageSizeInfoMethod;
    public final PackageStatsCallback sizeObserver = new PackageStatsCallback(this);
    public MultiReceiver packageChangeReceiver;
    /**
     * scheduleAnalysis only sets these flags, so once an analysis is posted, later calls do not
     * post it again.
     */
    public boolean userAnalysisScheduled = false;
    public boolean systemAnalysisScheduled = false;
    public final PackageManager packageManager;
    public final int userId;
    public AppGroup systemAppGroup;
    public AppGroup userAppGroup;
    public final String notInstalledGroupLabel;
    public final String installedGroupLabel;
    public final String upgradeGroupLabel;
    public final String systemGroupLabel;
    public final String userGroupLabel;

    public AppSizeManager(Context context) {
        Method method;
        int i = 0;
        this.context = context;
        this.packageManager = AppContext.instance.getPackageManager();
        int i2 = Build.VERSION.SDK_INT;
        // Below SDK 24 the method takes a user id between the package name and the observer; from
        // 24 on the two-argument form is looked up. A failed lookup leaves the method null, and
        // requestSize then uses file sizes.
        if (i2 < 24) {
            try {
                method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, Integer.TYPE, IPackageStatsObserver.class);
                // Android user id of this process
                i = android.os.Process.myUid() / 100000;
            } catch (Exception e) {
                method = null;
            }
            this.getPackageSizeInfoMethod = method;
            // Integer division by 100000 gives the user: uid 1010123 yields 10, and any uid below
            // 100000 yields 0.
            this.userId = i;
        } else {
            try {
                method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            } catch (Exception unused) {
                method = null;
            }
            this.getPackageSizeInfoMethod = method;
            this.userId = 0;
        }
        if (this.packageChangeReceiver == null) {
            MultiReceiver multiReceiver = new MultiReceiver(0, this);
            this.packageChangeReceiver = multiReceiver;
            LocalBroadcastHelper.getInstance(this.context).registerReceiver(multiReceiver, new IntentFilter("com.gallavik.xdrop.action.package_state_changed"));
        }
        Resources resources = AppContext.instance.getResources();
        this.installedGroupLabel = resources.getString(R.string.app_manager_apk_group_installed);
        this.upgradeGroupLabel = resources.getString(R.string.app_manager_apk_group_need_upgrade);
        this.notInstalledGroupLabel = resources.getString(R.string.app_manager_apk_group_not_installed);
        this.userGroupLabel = resources.getString(R.string.app_manager_app_group_user);
        this.systemGroupLabel = resources.getString(R.string.app_manager_app_group_system);
    }

    public final void scheduleAnalysis(boolean analyzeUserApps, boolean analyzeSystemApps) {
        if (!this.userAnalysisScheduled && analyzeUserApps) {
            // While both loaders are null nothing is posted and the flag stays clear, so a later
            // call after a loader is set can still schedule the work.
            if (this.userAppsLoader != null || this.systemAppsLoader != null) {
                this.userAnalysisScheduled = true;
                TaskExecutor.postWithDelay(new AppListCallback(this, 0), 100L);
            }
        }
        if (this.systemAnalysisScheduled || !analyzeSystemApps) {
            return;
        }
        if (this.userAppsLoader == null && this.systemAppsLoader == null) {
            return;
        }
        this.systemAnalysisScheduled = true;
        TaskExecutor.postWithDelay(new AppListCallback(this, 1), 100L);
    }

    public final void onPackageSizeResult(String packageName) {
        synchronized (this.pendingSizeRequests) {
            SizeTextUpdater sizeTextUpdater = (SizeTextUpdater) this.sizeCallbacks.remove(packageName);
            ContentItem2 contentItem2 = (AppInfo) this.pendingSizeRequests.remove(packageName);
            // The update happens only when both entries were still pending, so a repeated answer
            // for the same package, or one after a failed invoke cleared the maps, is dropped.
            if (sizeTextUpdater != null && contentItem2 != null) {
                long sizeInMB = -1;
                Object obj = contentItem2.getLongValue("analyze_internal_size", -1L);
                try {
                    // If the stored value is not a Long, -1 is passed to the updater.
                    sizeInMB = (Long) obj;
                } catch (ClassCastException unused) {
                }
                sizeTextUpdater.updateSizeText(packageName, sizeInMB);
            }
        }
    }

    /**
     * Shows app's size in sizeView: the system's code-plus-data size when the platform still
     * answers getPackageSizeInfo (the answer comes back through sizeObserver and
     * onPackageSizeResult), otherwise the size of its package file.
     */
    public final void requestSize(AppInfo app, android.widget.TextView sizeView) {
        long known = app.getLongValue("analyze_internal_size", -1L);
        if (known > 0 || this.getPackageSizeInfoMethod == null) {
            // The size used is the analysed size if positive, otherwise fileSize, otherwise
            // getSize(), and the view is hidden when it is not positive. Example: analysed -1,
            // fileSize 0 and getSize 2048 show the formatted 2048.
            long size = known > 0 ? known : (app.fileSize > 0 ? app.fileSize : app.getSize());
            sizeView.setVisibility(size > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
            sizeView.setText(FileSizeUtils.formatSize(size));
            return;
        }
        SizeTextUpdater updater = new SizeTextUpdater();
        // The view is held weakly so a pending request does not keep it alive.
        updater.viewRef = new java.lang.ref.WeakReference(sizeView);
        synchronized (this.pendingSizeRequests) {
            // A second request for the same package replaces the earlier updater, so only the
            // newest view receives the answer.
            this.pendingSizeRequests.put(app.packageName, app);
            this.sizeCallbacks.put(app.packageName, updater);
        }
        try {
            if (Build.VERSION.SDK_INT < 24) {
                this.getPackageSizeInfoMethod.invoke(this.packageManager, app.packageName, this.userId, this.sizeObserver);
            } else {
                this.getPackageSizeInfoMethod.invoke(this.packageManager, app.packageName, this.sizeObserver);
            }
        } catch (Exception e) {
            // On any reflection failure both pending entries are withdrawn and getSize() is shown
            // instead.
            synchronized (this.pendingSizeRequests) {
                this.pendingSizeRequests.remove(app.packageName);
                this.sizeCallbacks.remove(app.packageName);
            }
            sizeView.setText(FileSizeUtils.formatSize(app.getSize()));
        }
    }
}
