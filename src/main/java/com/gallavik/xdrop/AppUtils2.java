/*
 * Wraps package-manager and activity-manager queries for the app. The installed-package list is
 * read through the shared TransferSnapshot cache. getInstalledPackages2 serves the cached list
 * while it is under 15 minutes old or while state is 1; otherwise it asks PackageManager and
 * refreshes payload, state and timestamp. invalidateCache clears payload so that the next read
 * fetches again. Each getInstalledPackages2 call appends its caller tag to a static log, which
 * reportError attaches to the first failure it reports. The other helpers check foreground status,
 * compare or test installed versions, and open the install or uninstall screens.
 */
package com.gallavik.xdrop;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class AppUtils2 {

    /**
     * Shared package-list cache. updatedAt starts at 0, so the first query always counts as stale.
     * Fields: transferred is the time of the last update (updatedAt), total the max age, payload
     * the cached list and extra the fallback list.
     */
    public static final TransferSnapshot sessionInfo;

    static {
        List packageInfos = new ArrayList();
        // extra starts as an empty list, so when payload is null the cache reads as empty and a
        // fresh query is made.
        TransferSnapshot snapshot = new TransferSnapshot();
        snapshot.transferred = 0;
        snapshot.payload = null;
        snapshot.extra = packageInfos;
        snapshot.state = 0;
        // Max age in milliseconds, compared against the absolute age of the cache in
        // getInstalledPackages2.
        snapshot.total = 900000; //15 min
        sessionInfo = snapshot;
    }

    /**
     * Drops the cached list but stamps the time as now. The next read sees a fresh timestamp and
     * falls back to extra; if extra is empty, it fetches from PackageManager again.
     */
    public static void invalidateCache() {
        synchronized(AppUtils2.class) {
            if (sessionInfo != null) {
                sessionInfo.payload = null;
                sessionInfo.state = 2;
                sessionInfo.transferred = System.currentTimeMillis();
            }
        }
    }

    /**
     * Returns 1 when the first foreground-importance process with processState 2 belongs to this
     * package, and 0 when that process belongs to another package or no process matches. Returns
     * -1 when ActivityManager or the processState field is unavailable, or when anything throws.
     */
    public static int getProcessRole( Context context ) {
        try {
            String packageName = context.getPackageName();
            ActivityManager am = (ActivityManager) context.getSystemService("activity");
            if(am == null) {
                return -1;
            } else {

                Field processStateField = null;
                try {
                    // processState is read by reflection; if the field cannot be found, the method
                    // returns -1 rather than 0.
                    processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                } catch (Exception fieldError) {
                    processStateField = null;
                }

                if(processStateField != null) {
                    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                    if(processes != null && !processes.isEmpty()) {
                        for (ActivityManager.RunningAppProcessInfo pi : processes) {
                            // 100: foreground importance
                            if (pi.importance != 100)
                                continue;

                            Integer state = null;
                            try {
                                state = processStateField.getInt(pi);
                            } catch (Exception stateError) {
                                state = null;
                            }

                            if(state != null && state == 2) {
                                // Only the first matching process decides the result; the loop
                                // looks no further.
                                return TextUtils.equals(pi.processName, packageName)?1:0;
                            }
                        }
                    }
                    return 0;
                } else {
                    return -1;
                }
            }
        } catch (Exception error) {
            return -1;
        }
    }

    /**
     * Returns 0 when the package is not installed, 1 when its versionCode is at least baseVersion,
     * and 2 when it is older. For example, with base 10, installed 12 gives 1 and installed 9
     * gives 2.
     */
    public static int compareVersion( Context context, int baseVersion, String packageName ) {
        int remoteVersion;//0 error
        try {
            remoteVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch ( PackageManager.NameNotFoundException e ) {
            return 0;
        }
        return remoteVersion >= baseVersion ? 1 : 2;
    }

    public static StringBuilder log = new StringBuilder();
    public static boolean historyLogged = false;
    public static long lastQueryTime = 0;

    /**
     * Synchronized on the class, as is invalidateCache, so cache reads and writes do not
     * interleave.
     */
    public synchronized static List getInstalledPackages2( Context context, String who ) {

        try {
            final long time = System.currentTimeMillis();
            final long lastTime = lastQueryTime;
            lastQueryTime = time;
            // Seconds since the previous call, or 0 on the first call; a call 5,500 ms after the
            // last logs 5.
            final long delta = (lastTime == 0) ? 0 : (time - lastTime) / 1000;
            log.append( who ).append( "-" ).append( delta ).append( " " );

            List packages;

            final TransferSnapshot snapshot = sessionInfo;
            // Because of Math.abs, a timestamp in the future also counts as fresh, as long as it
            // is within the max age.
            boolean isFresh = Math.abs(System.currentTimeMillis() - snapshot.transferred) <= snapshot.total;
            // When state is 1, the cache is served regardless of its age.
            if ( isFresh || snapshot.state == 1 ) {
                Object cacheObj = snapshot.payload != null ? snapshot.payload : snapshot.extra;
                packages = (List) (cacheObj);
                // An empty cached list is treated as a miss, so an empty list never stops a query.
                if (  packages != null && packages.size() != 0 ) {
                    Object cached = snapshot.payload;
                    packages = (List)(cached != null ? cached : snapshot.extra);
                    return packages;
                }
            }

            PackageManager pm = context.getPackageManager();
            packages = pm.getInstalledPackages(0);
            // A null result leaves the previous cache untouched.
            if (packages != null) {
                snapshot.payload = packages;
                snapshot.state = 2;
                snapshot.transferred = System.currentTimeMillis();
            }
            return packages;

        } catch ( Throwable exception ) {
            String exceptionMessage = exception.getMessage();
            reportError( exceptionMessage );
            // The log is replaced after reporting so that it does not keep growing across
            // failures.
            log = new StringBuilder();
            final TransferSnapshot sessionInfo = AppUtils2.sessionInfo;
            // On failure the caller still gets the last cached list, or the fallback list when
            // nothing is cached.
            return (List)(sessionInfo.payload != null ? sessionInfo.payload : sessionInfo.extra);
        }

    }

    public static void installApk( Context context, Uri apkUri ) {
        Intent intent = new Intent ( Intent.ACTION_VIEW );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        // From Android N, content URIs need grant flags so that the installer activity can read
        // the file.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
            intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

        intent.setDataAndType ( apkUri, "application/vnd.android.package-archive" );
        context.startActivity( intent );
    }

    public static boolean isPackageInstalled( Context context, String packageName ) {
        try {
            // getApplicationInfo throws NameNotFoundException for an absent package; its return
            // value is not used.
            context.getPackageManager().getApplicationInfo( packageName, 0 );
        } catch ( PackageManager.NameNotFoundException e ) {
            return false;
        }
        return true;
    }

    public static void reportError( String error ) {
        try {
            final HashMap item = new LinkedHashMap();
            item.put( "error", error );

            // Only a report made while historyLogged is false carries the accumulated log; later
            // reports send a null history.
            if ( !historyLogged ) {
                item.put("history", log.toString().trim());
                historyLogged = true;
            } else
                item.put("history", null);

            // Any failure while logging is swallowed, so reportError cannot throw into the catch
            // block of getInstalledPackages2.
            ItemClickListener.logEvent( AppContext.context, "ERR_GetInstalledPackages", item);
        } catch (Throwable e2) {/*eat*/}
    }

    public static void uninstallPackage( Context context, String packageName ) {
        try {
            // The package: URI with ACTION_DELETE opens the system uninstall prompt. A failure to
            // start it is reported rather than thrown.
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
            context.startActivity(intent);
        } catch (Exception exception) {
            ItemClickListener.reportException(context, exception);
        }
    }
}
