package com.gallavik.xdrop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Date, name and settings helpers, merged (as the build merged them) with the character tables
 * and codeword helpers of the Data Matrix decoder (ISO/IEC 16022: C40, Text and Base 256
 * encodation).
 */
public final class DateUtils {

    public static final long DAY_IN_MILLIS = 24L * 60L * 60L * 1000L;

    private DateUtils() {
    }

    // ---------- dates ----------

    /** date in pattern; an empty pattern means "yyyyMMdd" (an eight-digit day key). */
    public static String format(String pattern, Date date) {
        return FileUtils.formatDate(pattern, date);
    }

    public static String formatDate(String pattern, Date date) {
        return FileUtils.formatDate(pattern, date);
    }

    /** A modification time as a short date and time in the device's format. */
    public static String formatDate(long timeMillis) {
        Context context = AppContext.context;
        Date date = new Date(timeMillis);
        if (context == null) {
            return FileUtils.formatDate("yyyy-MM-dd HH:mm", date);
        }
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /** A "yyyyMMdd" day key back to a Date; null when it does not parse. */
    public static Date parse(String yyyyMMdd) {
        return FileUtils.parseDate(yyyyMMdd);
    }

    /** Whether timeMillis falls on the current calendar day. */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    // ---------- names, paths, urls ----------

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }

    /** The last path segment of a URL or path, decoded ("a/b%20c.jpg" gives "b c.jpg"). */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return Uri.decode(path.substring(path.lastIndexOf('/') + 1));
    }

    /**
     * A relative path with "/" separators, no leading "/" and no "." or ".." segments
     * ("\\a\\..\\b/./c" gives "a/b/c"), so it stays inside the folder it is put under.
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.isEmpty() || ".".equals(segment) || "..".equals(segment)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return sb.toString();
    }

    /** Each "/"-separated segment made file-system safe (see FileUtils.toSafeFileName). */
    public static String toSafeName(String path) {
        if (path == null) {
            return "";
        }
        String[] segments = path.split("/");
        StringBuilder sb = new StringBuilder();
        for (String segment : segments) {
            if (segment.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(FileUtils.toSafeFileName(segment));
        }
        return sb.toString();
    }

    /** Bytes of file, or of every file under it when it is a directory. */
    public static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    // ---------- copies ----------

    public static void copy(StorageFile source, StorageFile target) throws IOException {
        FileUtils.copyFileQuiet(source, target);
    }

    public static void copyFile(StorageFile source, StorageFile target) throws IOException {
        FileUtils.copyFileQuiet(source, target);
    }

    // ---------- activities and permissions ----------

    /** Whether activity is null, finishing or destroyed. */
    public static boolean isGone(Activity activity) {
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void showPermissionDialog(FragmentActivity activity, String title, int iconRes,
                                            String content, ActionCallback controller) {
        FileUtils.showDialog(activity, title, iconRes, content, controller);
    }

    /** Whether shared storage can be written: all-files access from API 30, else WRITE_EXTERNAL_STORAGE. */
    public static boolean isStorageAccessGranted(Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the hotspot route can start now (see FileUtils.hasPermission). */
    public static boolean isAvailable(Context context, boolean withBluetooth) {
        return FileUtils.hasPermission(context, withBluetooth);
    }

    /** A discovery role (1 scan, 2 connect, 3 hotspot) to its presenter kind 0, 1 or 2; -1 for others. */
    public static int ordinal(int role) {
        return role >= 1 && role <= 3 ? role - 1 : -1;
    }

    /** The four bytes of a dotted IPv4 address. */
    public static byte[] toAddress(String address) {
        return FileUtils.parseIpBytes(address);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    // ---------- system settings switched around a transfer ----------

    /** Global setting: switch away from a Wi-Fi network that has no internet. */
    private static final String AVOID_BAD_WIFI = "network_avoid_bad_wifi";
    /** Global setting: connect with a randomized (spoofed) Wi-Fi MAC address. */
    private static final String MAC_RANDOMIZATION = "wifi_connected_mac_randomization_enabled";

    /**
     * Whether the system leaves a Wi-Fi network without internet (as a peer's hotspot is); it is
     * switched off while connected to a peer and restored afterwards.
     */
    public static boolean isEnabled(Context context) {
        return readGlobal(context, AVOID_BAD_WIFI, 1) == 1;
    }

    /** Sets it; false when the system refused the change. */
    public static boolean setEnabled(Context context, boolean enabled) {
        return writeGlobal(context, AVOID_BAD_WIFI, enabled ? 1 : 0);
    }

    /** Whether Wi-Fi connections use a randomized MAC address. */
    public static boolean isSpoofed(Context context) {
        return readGlobal(context, MAC_RANDOMIZATION, 0) == 1;
    }

    /** Sets it; false when the system refused the change. */
    public static boolean setSpoofed(Context context, boolean spoofed) {
        return writeGlobal(context, MAC_RANDOMIZATION, spoofed ? 1 : 0);
    }

    private static int readGlobal(Context context, String key, int def) {
        if (context == null) {
            return def;
        }
        try {
            return Settings.Global.getInt(context.getContentResolver(), key, def);
        } catch (Exception e) {
            return def;
        }
    }

    private static boolean writeGlobal(Context context, String key, int value) {
        if (context == null) {
            return false;
        }
        try {
            return Settings.Global.putInt(context.getContentResolver(), key, value);
        } catch (SecurityException e) {
            return false;
        }
    }

    // ---------- Data Matrix decoding tables ----------

    /** C40 basic set: values 0-2 are shifts, 3 is space, then digits and upper-case letters. */
    public static final char[] c40BasicChars = {
            '*', '*', '*', ' ', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    };

    /** C40 shift 2 set: punctuation (values 27-30 are FNC1, upper shift and reserved). */
    public static final char[] c40Shift2Chars = {
            '!', '"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', ',', '-', '.',
            '/', ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '_'
    };

    /** Text basic set: as C40 with lower-case letters. */
    public static final char[] textBasicChars = {
            '*', '*', '*', ' ', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'
    };

    /** Text shift 2 set: the same punctuation as C40. */
    public static final char[] textShift2Chars = c40Shift2Chars;

    /** Text shift 3 set: back-quote, upper-case letters, { | } ~ and DEL. */
    public static final char[] textShift3Chars = {
            '`', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '{', '|', '}', '~', (char) 127
    };

    /**
     * Two C40/Text codewords hold three values: (c1 * 256 + c2 - 1) = v1 * 1600 + v2 * 40 + v3.
     */
    public static void parseTwoBytes(int firstByte, int secondByte, int[] result) {
        int fullBitValue = (firstByte << 8) + secondByte - 1;
        int temp = fullBitValue / 1600;
        result[0] = temp;
        fullBitValue -= temp * 1600;
        temp = fullBitValue / 40;
        result[1] = temp;
        result[2] = fullBitValue - temp * 40;
    }

    /** Undoes the 255-state randomizing of a Base 256 codeword at 1-based position. */
    public static int unrandomize255(int randomizedBase256Codeword, int base256CodewordPosition) {
        int pseudoRandomNumber = ((149 * base256CodewordPosition) % 255) + 1;
        int tempVariable = randomizedBase256Codeword - pseudoRandomNumber;
        return tempVariable >= 0 ? tempVariable : tempVariable + 256;
    }
}
