package com.gallavik.xdrop;

import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Orders apps, by kind: 0 apps (or any content items) by their name as the user's language sorts
 * it; 1 activities that can open a link, those of the given browser packages first in the list's
 * order; 2 the app groups of the apps page: user apps, system apps, then APKs to upgrade,
 * installed and not installed, each group's apps by name.
 */
public final class AppComparator implements Comparator<Object> {
    public final int kind;
    public final Object target;
    private final Collator collator = Collator.getInstance(Locale.getDefault());

    public AppComparator() {
        this(0, null);
    }

    public AppComparator(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private int compareNames(Object a, Object b) {
        String x = a instanceof ContentItem ? ((ContentItem) a).name : String.valueOf(a);
        String y = b instanceof ContentItem ? ((ContentItem) b).name : String.valueOf(b);
        return collator.compare(x == null ? "" : x, y == null ? "" : y);
    }

    public static int groupRank(Object group) {
        String id = group instanceof ContentItem2 ? ((ContentItem2) group).id : null;
        if (id == null) {
            return 5;
        }
        switch (id) {
            case "app_type_user":
                return 0;
            case "app_type_system":
                return 1;
            case "app_status_upgrade":
                return 2;
            case "app_status_installed":
                return 3;
            case "app_status_uninstalled":
                return 4;
            default:
                return 5;
        }
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 1: {
                List packages = (List) target;
                String pa = ((ResolveInfo) a).activityInfo.packageName;
                String pb = ((ResolveInfo) b).activityInfo.packageName;
                int ia = packages.indexOf(pa);
                int ib = packages.indexOf(pb);
                if (ia < 0) ia = Integer.MAX_VALUE;
                if (ib < 0) ib = Integer.MAX_VALUE;
                return Integer.compare(ia, ib);
            }
            case 2: {
                if (a instanceof AppGroup && b instanceof AppGroup) {
                    int r = Integer.compare(groupRank(a), groupRank(b));
                    return r != 0 ? r : compareNames(a, b);
                }
                return compareNames(a, b);
            }
            default:
                return compareNames(a, b);
        }
    }
}
