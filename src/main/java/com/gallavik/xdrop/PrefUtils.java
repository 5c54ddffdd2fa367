package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static access to the app's "Settings" preferences (red-dot flags such as "id_history", counters,
 * timestamps), argument checks, and a few content helpers (labels, grouping, fragment loading).
 */
public final class PrefUtils {
    public static final String KEY_TRANS_TIP_UNREAD_COUNT = "KEY_TRANS_TIP_UNREAD_COUNT";
    public static final String KEY_HISTORY = "id_history";
    public static final String KEY_REMOVE_AD = "id_remove_ad";

    /** Set while the "received APKs are not installed" tip may still be shown on back. */
    public static volatile boolean uninstallTipPending = true;

    /** Photo folder groups: [path fragment, title string resource id as decimal text]. */
    public static final String[][] photoTypeFilter = {
            {"/dcim/camera", Integer.toString(R.string.common_content_camera)},
            {"/dcim/100andro", Integer.toString(R.string.common_content_camera)},
            {"/xdrop/photo/", Integer.toString(R.string.app_name)},
    };

    private PrefUtils() {
    }

    private static Preferences prefs() {
        return new Preferences(AppContext.context);
    }

    // ---- preferences ----

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    /** The value comes first and the key second. */
    public static void putInt(int value, String key) {
        prefs().putInt(value, key);
    }

    /** Same as putInt. */
    public static void setInt(int value, String key) {
        putInt(value, key);
    }

    /** A red-dot ("new") flag such as "id_history" or "id_remove_ad". */
    public static boolean getFlag(String key) {
        return getBoolean(key);
    }

    public static void setFlag(String key, boolean value) {
        prefs().putBoolean(key, value);
    }

    public static boolean isFeatureEnabled(String key) {
        return getFlag(key);
    }

    /** Stores the "new" flag of a menu item by its id: false marks it read. */
    public static void markRead(String itemId, boolean unread) {
        if (!TextUtils.isEmpty(itemId)) {
            setFlag(itemId, unread);
        }
    }

    // ---- argument checks ----

    public static <T> T checkNotNull(T arg) {
        return checkNotNull(arg, "Argument must not be null");
    }

    public static <T> T checkNotNull(T arg, String message) {
        if (arg == null) {
            throw new NullPointerException(message);
        }
        return arg;
    }

    // ---- received APKs ----

    /**
     * True when any listed APK is still not installed. Entries are APK paths (String or File); an
     * entry of any other kind counts as pending.
     */
    public static boolean hasUninstalledApks(Collection apks) {
        if (apks == null || apks.isEmpty()) {
            return false;
        }
        PackageManager pm = AppContext.context.getPackageManager();
        for (Object entry : apks) {
            if (entry == null) {
                continue;
            }
            String path = entry instanceof File ? ((File) entry).getAbsolutePath()
                    : entry instanceof String ? (String) entry : null;
            if (path == null) {
                return true;
            }
            if (!new File(path).exists()) {
                continue;
            }
            PackageInfo archive = pm.getPackageArchiveInfo(path, 0);
            if (archive == null) {
                continue;
            }
            try {
                PackageInfo installed = pm.getPackageInfo(archive.packageName, 0);
                if (installed.versionCode < archive.versionCode) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return true;
            }
        }
        return false;
    }

    // ---- labels ----

    /** The plural label of a content type ("Photos", "Apps"...), used as a group title. */
    public static String formatLabel(Context context, Object type) {
        String name = type instanceof Enum ? ((Enum) type).name() : String.valueOf(type);
        int res;
        switch (name.toUpperCase(Locale.US)) {
            case "APP":
            case "GAME":
                res = R.string.common_content_apps;
                break;
            case "APK":
                res = R.string.common_content_apks;
                break;
            case "PHOTO":
                res = R.string.common_content_photos;
                break;
            case "MUSIC":
                res = R.string.common_content_musics;
                break;
            case "VIDEO":
                res = R.string.common_content_videos;
                break;
            case "MOVIE":
                res = R.string.common_content_movies;
                break;
            default:
                res = R.string.common_content_files;
                break;
        }
        return context.getString(res);
    }

    /** "Internal storage" for the primary storage (or no path), "SD card" for any other root. */
    public static String getDisplayName(Context context, String rootPath) {
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (TextUtils.isEmpty(rootPath) || "/".equals(rootPath) || rootPath.startsWith(primary)) {
            return context.getString(R.string.setting_storage_default);
        }
        return context.getString(R.string.setting_storage_sdcard);
    }

    /**
     * Renames each date container (name "yyyy-MM-dd", "yyyyMMdd" or epoch millis) to a readable
     * label: today, yesterday, or the date. Names that are no date stay as they are.
     */
    public static void formatDateLabels(Context context, ArrayList containers) {
        if (containers == null) {
            return;
        }
        DateFormat shown = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        for (Object o : containers) {
            if (!(o instanceof ContentItem2)) {
                continue;
            }
            ContentItem2 c = (ContentItem2) o;
            Date date = parseDate(c.name);
            if (date == null) {
                continue;
            }
            long t = date.getTime();
            if (DateUtils.isToday(t)) {
                c.name = context.getString(R.string.share_content_date_today);
            } else if (DateUtils.isToday(t + DateUtils.DAY_IN_MILLIS)) {
                c.name = context.getString(R.string.share_content_date_yesterday);
            } else {
                c.name = shown.format(date);
            }
        }
    }

    private static Date parseDate(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd", "yyyyMMdd", "yyyy/MM/dd"};
        for (String p : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setLenient(false);
            try {
                if (s.length() == p.length()) {
                    return f.parse(s);
                }
            } catch (ParseException ignored) {
            }
        }
        if (s.matches("\\d{10,13}")) {
            long v = Long.parseLong(s);
            return new Date(s.length() == 10 ? v * 1000L : v);
        }
        return null;
    }

    /**
     * Merges the containers that match a filter row into one group per title. A row is
     * {fragment, title resource id as text}; byPath matches the fragment against the container
     * id (a folder path), otherwise against its name. Bit 1 of flags ignores case, bit 2 matches
     * anywhere instead of at the start. Merged groups come first in filter order, then the
     * containers that matched nothing, in their order.
     */
    public static List groupByFilters(Context context, ArrayList containers, String[][] filters,
                                      boolean byPath, int flags) {
        ArrayList result = new ArrayList();
        if (containers == null) {
            return result;
        }
        LinkedHashMap<String, AppGroup> groups = new LinkedHashMap<>();
        ArrayList rest = new ArrayList();
        boolean ignoreCase = (flags & 1) != 0;
        boolean anywhere = (flags & 2) != 0;
        for (Object o : containers) {
            if (!(o instanceof AppGroup)) {
                rest.add(o);
                continue;
            }
            AppGroup c = (AppGroup) o;
            String key = byPath ? c.id : c.name;
            String[] row = null;
            if (key != null && filters != null) {
                String k = ignoreCase ? key.toLowerCase(Locale.US) : key;
                for (String[] f : filters) {
                    String frag = ignoreCase ? f[0].toLowerCase(Locale.US) : f[0];
                    if (anywhere ? k.contains(frag) : k.startsWith(frag)) {
                        row = f;
                        break;
                    }
                }
            }
            if (row == null) {
                rest.add(c);
                continue;
            }
            String title = titleOf(context, row[1]);
            AppGroup group = groups.get(title);
            if (group == null) {
                group = c.createChild();
                group.name = title;
                group.setContents(new ArrayList(), new ArrayList());
                groups.put(title, group);
            }
            group.items.addAll(c.items);
            group.containers.addAll(c.containers);
        }
        result.addAll(groups.values());
        result.addAll(rest);
        return result;
    }

    private static String titleOf(Context context, String res) {
        try {
            return context.getString(Integer.parseInt(res));
        } catch (RuntimeException e) {
            return res;
        }
    }

    // ---- fragments ----

    /**
     * Adds the fragment of the given class under tag into containerId (reusing one already added
     * under that tag), then runs callback's result step: with null on success, with the error
     * otherwise.
     */
    public static void addFragment(FragmentActivity activity, int containerId, Class fragmentClass,
                                   String tag, BaseTask callback) {
        Exception error = null;
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = (Fragment) fragmentClass.newInstance();
                fm.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        } catch (Exception e) {
            error = e;
        }
        if (callback != null) {
            callback.onResult(error);
        }
    }
}
