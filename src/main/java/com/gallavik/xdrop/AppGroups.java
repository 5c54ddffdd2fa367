/*
 * Builds the group lists for the apps page from a content source. installedGroups splits installed
 * apps into user and system groups. apkGroups checks each APK file against the package manager and
 * sorts it into upgrade, installed and not-installed groups. Both wrap each non-empty list with
 * group() and then order the groups with AppComparator. itemsOf flattens any such list back into
 * one item list for selection.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the groups of the apps page from the content source: installed apps split into user and
 * system apps, APK files split into not installed, newer than installed (upgrade) and installed.
 * Empty groups are left out; groups come in AppComparator's group order, apps by name.
 */
public final class AppGroups {
    private AppGroups() {
    }

    static ItemContainer group(String id, String name, ArrayList items) {
        ErrorReporter params = new ErrorReporter(5);
        params.putValue(id, "id");
        params.putValue(name, "name");
        // The group id also serves as its category path.
        params.putValue(id, "category_path");
        ItemContainer group = new ItemContainer(ContentType.APP, params);
        // Sorts the caller's list in place before it becomes the group's items; the group gets no
        // subcontainers.
        Collections.sort(items, new AppComparator());
        group.setContents(new ArrayList(), items);
        return group;
    }

    public static ArrayList installedGroups(Context context, AppListAdapter source, boolean reload) throws ContentException {
        // reload makes the source drop its kept container and read the path again.
        ItemContainer all = source.getGroup(ContentType.APP, "app", reload);
        ArrayList user = new ArrayList();
        ArrayList system = new ArrayList();
        for (FileItem item : all.items) {
            // Items that are not AppItem2 count as user apps.
            if (item instanceof AppItem2 && ((AppItem2) item).isSystem) {
                system.add(item);
            } else {
                user.add(item);
            }
        }
        ArrayList groups = new ArrayList();
        if (!user.isEmpty()) {
            groups.add(group("app_type_user", context.getString(R.string.common_content_apps), user));
        }
        if (!system.isEmpty()) {
            groups.add(group("app_type_system", context.getString(R.string.share_content_apps_group_system), system));
        }
        // The final order comes from the comparator, not from the order the groups were added.
        Collections.sort(groups, new AppComparator(2, null));
        return groups;
    }

    public static ArrayList apkGroups(Context context, AppListAdapter source, boolean reload) throws ContentException {
        ItemContainer all = source.getGroup(ContentType.APK, "apk", reload);
        PackageManager pm = context.getPackageManager();
        ArrayList notInstalled = new ArrayList();
        ArrayList upgrade = new ArrayList();
        ArrayList installed = new ArrayList();
        for (FileItem item : all.items) {
            if (!(item instanceof AppItem2)) {
                notInstalled.add(item);
                continue;
            }
            AppItem2 apk = (AppItem2) item;
            try {
                // getPackageInfo throws when the package is not installed, which sends the APK to
                // the not-installed group in the catch below.
                PackageInfo info = pm.getPackageInfo(apk.packageName, 0);
                (apk.versionCode > info.versionCode ? upgrade : installed).add(item);
            } catch (Exception e) {
                notInstalled.add(item);
            }
        }
        ArrayList groups = new ArrayList();
        if (!upgrade.isEmpty()) {
            groups.add(group("app_status_upgrade", context.getString(R.string.app_manager_apk_group_need_upgrade), upgrade));
        }
        if (!installed.isEmpty()) {
            groups.add(group("app_status_installed", context.getString(R.string.app_manager_apk_group_installed), installed));
        }
        if (!notInstalled.isEmpty()) {
            groups.add(group("app_status_uninstalled", context.getString(R.string.app_manager_apk_group_not_installed), notInstalled));
        }
        Collections.sort(groups, new AppComparator(2, null));
        return groups;
    }

    /** Every app of the groups, for the page's selection. */
    public static ArrayList itemsOf(List groups) {
        ArrayList items = new ArrayList();
        for (Object g : groups) {
            // Each element must be an ItemContainer; items are concatenated in group order.
            items.addAll(((ItemContainer) g).items);
        }
        return items;
    }
}
