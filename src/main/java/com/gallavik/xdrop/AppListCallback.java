/*
 * Builds grouped app lists for AppSizeManager as a background task whose branch is chosen by kind.
 * Kind 0 turns the installed packages into a user group and a system group under one
 * "app_type_all" group. Any other kind sorts apps into installed, upgrade and not-installed groups
 * under "apk_status_all". run stores the finished group on the loader's userAppGroup or
 * systemAppGroup. When onError is then called with a null exception, it hands that stored group to
 * the matching listener and clears the loader's scheduled flag.
 */
package com.gallavik.xdrop;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class AppListCallback extends BaseTask {

    /**
     * Kind 0 selects the user/system branch; every other value selects the install-status branch,
     * in both run and onError.
     */
    public final int kind;
    public final AppSizeManager loader;

    public AppListCallback(AppSizeManager loader, int kind) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public final void run() {
        final int kind = this.kind;
        final AppSizeManager loader = this.loader;
        switch (kind) {
            case 0:
                // Nothing is built unless a listener is registered, so the loader's userAppGroup
                // is left as it was.
                if (loader.userAppsLoader != null) {
                    final List<AppInfo> userApps = new ArrayList<>();
                    final List<AppInfo> systemApps = new ArrayList<>();
                    List<PackageInfo> pkgs = PackageUtils.getInstalledPackages(AppContext.context, "UserAndSystemAppLoader");
                    // a near-empty package list is completed from the launcher activities
                    if (pkgs.size() <= 1) {
                        PackageManager packageManager = AppContext.context.getPackageManager();
                        // Tracks package names already in the list, so a package with several
                        // launcher activities is added only once.
                        HashSet<String> knownPackages = new HashSet<>();
                        for (PackageInfo p : pkgs) {
                            knownPackages.add(p.packageName);
                        }
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            if (!knownPackages.contains(packageName)) {
                                // A launcher package that getPackageInfo cannot find is skipped
                                // and does not stop the loop.
                                try {
                                    pkgs.add(packageManager.getPackageInfo(packageName, 0));
                                    knownPackages.add(packageName);
                                } catch (PackageManager.NameNotFoundException ignored) {
                                }
                            }
                        }
                    }
                    for (PackageInfo p : pkgs) {
                        // Flags decide inclusion: a package with FLAG_SYSTEM alone is skipped,
                        // while FLAG_SYSTEM together with FLAG_UPDATED_SYSTEM_APP is kept, as is
                        // any package without FLAG_SYSTEM.
                        boolean isSystem = (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        boolean isUpdatedSystem = (p.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                        if (isSystem && !isUpdatedSystem) {
                            continue;
                        }
                        // The user/system split below goes by the isSystem field of the returned
                        // AppInfo, not by the flags tested above.
                        AppInfo app = AppInfoUtils.createAppInfo(AppContext.context, p, AppType.SYSTEM, null, null);
                        // The running app's own package is left out of both lists.
                        if (app.packageName.equals(AppContext.context.getPackageName())) {
                            continue;
                        }
                        if (app.isSystem) {
                            systemApps.add(app);
                        }
                        else {
                            userApps.add(app);
                        }
                    }
                    int size = userApps.size();
                    // Both lists are sorted with the same shared comparator before they are put
                    // into groups.
                    AppComparator comparator = AppInfoUtils.comparator;
                    if (size > 0) {
                        Collections.sort(userApps, comparator);
                    }
                    if (systemApps.size() > 0) {
                        Collections.sort(systemApps, comparator);
                    }
                    AppGroup systemGroup = null;
                    if (systemApps.size() > 0) {
                        systemGroup = GroupFactory.createGroup("app_type_system", loader.systemGroupLabel);
                        systemGroup.setContents(null, systemApps);
                    }
                    AppGroup userGroup = null;
                    if (userApps.size() > 0) {
                        userGroup = GroupFactory.createGroup("app_type_user", loader.userGroupLabel);
                        userGroup.setContents(null, userApps);
                    }
                    // The parent group is created even when both lists are empty, so a run with a
                    // listener always leaves a non-null userAppGroup. Its children come user
                    // first, then system.
                    AppGroup allGroup = GroupFactory.createGroup("app_type_all", "app_type_all");
                    List<AppGroup> subGroups = new ArrayList<>();
                    if (userGroup != null) {
                        subGroups.add(userGroup);
                    }
                    if (systemGroup != null) {
                        subGroups.add(systemGroup);
                    }
                    allGroup.setContents(subGroups, null);
                    loader.userAppGroup = allGroup;
                }
                return;
            default:
                if (loader.systemAppsLoader != null) {
                    final List<AppInfo> installedList = new ArrayList<>();
                    final List<AppInfo> upgradeList = new ArrayList<>();
                    final List<AppInfo> uninstalledList = new ArrayList<>();
                    // classifyApps fills all three lists in one call, and only non-empty lists get
                    // a group.
                    AppInfoUtils.classifyApps(installedList, upgradeList, uninstalledList);
                    AppGroup installedGroup = null;
                    if (installedList.size() > 0) {
                        installedGroup = GroupFactory.createGroup("app_status_installed", loader.installedGroupLabel);
                        installedGroup.setContents(null, installedList);
                    }
                    AppGroup upgradeGroup = null;
                    if (upgradeList.size() > 0) {
                        upgradeGroup = GroupFactory.createGroup("app_status_upgrade", loader.upgradeGroupLabel);
                        upgradeGroup.setContents(null, upgradeList);
                    }
                    AppGroup unInstalledGroup = null;
                    if (uninstalledList.size() > 0) {
                        unInstalledGroup = GroupFactory.createGroup("app_status_uninstalled", loader.notInstalledGroupLabel);
                        unInstalledGroup.setContents(null, uninstalledList);
                    }
                    // Children are added in the order not-installed, upgrade, installed. A missing
                    // group is skipped without leaving a gap.
                    AppGroup allGroup = GroupFactory.createGroup("apk_status_all", "apk_status_all");
                    List<AppGroup> subGroups = new ArrayList<>();
                    if (unInstalledGroup != null) {
                        subGroups.add(unInstalledGroup);
                    }
                    if (upgradeGroup != null) {
                        subGroups.add(upgradeGroup);
                    }
                    if (installedGroup != null) {
                        subGroups.add(installedGroup);
                    }
                    allGroup.setContents(subGroups, null);
                    loader.systemAppGroup = allGroup;
                }
                return;
        }
    }

    @Override
    public final void onError(Exception ex) {
        AppSizeManager activity = this.loader;
        int kind = this.kind;
        switch (kind) {
            case 0:
                // The scheduled flag is cleared whether or not ex is null.
                activity.userAnalysisScheduled = false;
                AppListListener userListener = activity.userAppsLoader;
                // The group is delivered only when ex is null, and only if a listener is still
                // registered.
                if (userListener != null && ex == null) {
                    userListener.onLoaded(activity.userAppGroup);
                }
                return;
            default:
                // Same handling as kind 0, using the system-side flag, listener and group.
                activity.systemAnalysisScheduled = false;
                AppListListener systemListener = activity.systemAppsLoader;
                if (systemListener != null && ex == null) {
                    systemListener.onLoaded(activity.systemAppGroup);
                }

                return;
        }
    }
}
