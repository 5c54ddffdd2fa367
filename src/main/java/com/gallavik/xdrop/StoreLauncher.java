/*
 * Opens an app's store page, falling back to the web page in a browser. openInMarket builds a
 * market: URI with an optional referrer and pins it to the vending package when that package can
 * handle it or when forced. On any exception it rebuilds the same request as an https URL for
 * openUrlInBrowser. That method keeps the system default handler when it is among the matching
 * activities; otherwise it sorts the matches with the browser list and pins the first.
 * openInMarket lets no exception escape.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class StoreLauncher {
    /**
     * Package names passed to AppComparator when ranking browser candidates in openUrlInBrowser.
     */
    public static final ArrayList BROWSER_PACKAGES = new ArrayList();

    static {
        BROWSER_PACKAGES.add("com.android.chrome");
        BROWSER_PACKAGES.add("org.mozilla.firefox");
        BROWSER_PACKAGES.add("com.opera.browser");
        BROWSER_PACKAGES.add("com.opera.mini.android");
        BROWSER_PACKAGES.add("com.opera.mini.native");
        BROWSER_PACKAGES.add("com.UCMobile");
        BROWSER_PACKAGES.add("com.UCMobile.intl");
        BROWSER_PACKAGES.add("com.uc.browser.en");
        BROWSER_PACKAGES.add("com.UCMobile.internet.org");
        BROWSER_PACKAGES.add("com.uc.browser.hd");
    }

    public static void openInMarket(Context context, String pkgName, String utmSource, String utmMedium, boolean forceMarket) {
        try {
            StringBuilder builder = new StringBuilder();
            // The medium is added twice, as utm_medium and utm_campaign, already percent-encoded
            // so the pair stays inside the referrer value. It is used only when utmSource is
            // non-empty.
            if (!TextUtils.isEmpty(utmMedium)) {
                builder.append("%26utm_medium%3D").append(utmMedium);
                builder.append("%26utm_campaign%3D").append(utmMedium);
            }
            String referrer;
            if (TextUtils.isEmpty(utmSource)) {
                Locale locale = Locale.US;
                String fmt = "market://details?id=%s";
                referrer = String.format(locale, fmt, pkgName);
            } else {
                StringBuilder refBuilder = new StringBuilder();
                refBuilder.append("referrer=utm_source%3D").append(utmSource);
                refBuilder.append((CharSequence) builder);
                String refValue = refBuilder.toString();
                Locale locale = Locale.US;
                String fmt = "market://details?id=%s&%s";
                referrer = String.format(locale, fmt, pkgName, refValue);
            }
            Uri uri = Uri.parse(referrer);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            boolean useVending = forceMarket;
            // Unless forced, the vending package is pinned only if it appears among the activities
            // that can handle the intent.
            if (!forceMarket) {
                PackageManager pm = context.getPackageManager();
                List activityList = pm.queryIntentActivities(intent, 65536);
                Iterator iter = activityList.iterator();
                while (iter.hasNext()) {
                    ResolveInfo info = (ResolveInfo) iter.next();
                    String ap = info.activityInfo.packageName;
                    if ("com.android.vending".equals(ap)) {
                        useVending = true;
                        break;
                    }
                }
            }
            if (useVending) {
                intent.setPackage("com.android.vending");
            }
            intent.addFlags(268435456);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                StringBuilder builder2 = new StringBuilder();
                if (!TextUtils.isEmpty(utmMedium)) {
                    builder2.append("%26utm_medium%3D").append(utmMedium);
                    builder2.append("%26utm_campaign%3D").append(utmMedium);
                }
                String webUrl;
                if (TextUtils.isEmpty(utmSource)) {
                    String webFmt = "https://play.google.com/store/apps/details?id=%s";
                    Locale locale2 = Locale.US;
                    webUrl = String.format(locale2, webFmt, pkgName);
                } else {
                    StringBuilder refBuilder2 = new StringBuilder();
                    refBuilder2.append("referrer=utm_source%3D").append(utmSource);
                    refBuilder2.append((CharSequence) builder2);
                    String refValue2 = refBuilder2.toString();
                    Locale locale2 = Locale.US;
                    String webFmt2 = "https://play.google.com/store/apps/details?id=%s&%s";
                    webUrl = String.format(locale2, webFmt2, pkgName, refValue2);
                }
                StoreLauncher.openUrlInBrowser(context, webUrl);
            } catch (Exception ignored) {
            }
        }
    }

    public static void openUrlInBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.addFlags(268435456);
        List browser = BROWSER_PACKAGES;
        try {
            PackageManager pm = context.getPackageManager();
            ResolveInfo current = pm.resolveActivity(intent, 65536);
            List activities = pm.queryIntentActivities(intent, 65536);
            // If the user's default handler is one of the matches, the intent stays unpinned and
            // the system sends it there. When no default is set, resolveActivity returns the
            // system chooser, which is not among the matches, so a package is picked.
            boolean sameInBrowser = StoreLauncher.containsSameActivity(current, activities);
            ResolveInfo target = null;
            if (!sameInBrowser) {
                if (activities != null && activities.size() > 0) {
                    // Sorting only matters with two or more matches. A single match is taken as
                    // is, and no matches leave the intent unpinned.
                    if (browser != null && activities.size() > 1) {
                        AppComparator cmp = new AppComparator(1, browser);
                        Collections.sort(activities, cmp);
                    }
                    target = (ResolveInfo) activities.get(0);
                }
            }
            if (target != null) {
                String pkgName = target.activityInfo.packageName;
                intent.setPackage(pkgName);
            }
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when some entry has both the same activity name and the same package as
     * resolveInfo. A null resolveInfo or a null or empty list gives false.
     */
    public static boolean containsSameActivity(ResolveInfo resolveInfo, List activities) {
        if (resolveInfo != null) {
            if (activities != null && activities.size() >= 1) {
                int i = 0;
                while (i < activities.size()) {
                    ResolveInfo activity = (ResolveInfo) activities.get(i);
                    String activityName = activity.activityInfo.name;
                    ActivityInfo currentInfo = resolveInfo.activityInfo;
                    String currentName = currentInfo.name;
                    if (activityName.equals(currentName)) {
                        String activityPkg = activity.activityInfo.packageName;
                        String currentPkg = resolveInfo.activityInfo.packageName;
                        if (activityPkg.equals(currentPkg)) {
                            return true;
                        }
                    }
                    i++;
                }
            }
        }
        return false;
    }
}
