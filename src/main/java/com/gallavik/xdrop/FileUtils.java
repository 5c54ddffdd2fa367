package com.gallavik.xdrop;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.permission.PermissionDialogFragment;
import com.gallavik.xdrop.profile.ProfileSettingsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File, date, permission and radio helpers shared by the app: names and paths, copies and
 * deletes of DataFile / StorageFile trees, the FileProvider hand-off for installing and sharing,
 * and the checks of whether the Wi-Fi (join) route or the hotspot route can start.
 */
public final class FileUtils {

    /** The FileProvider authority declared in the manifest. */
    public static final String AUTHORITY = "com.gallavik.xdrop.fileprovider";

    private FileUtils() {
    }

    // ---------- names and paths ----------

    /** The extension of a file name or path without the dot, "" when there is none. */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        String last = new File(name).getName();
        int dot = last.lastIndexOf('.');
        return dot <= 0 || dot == last.length() - 1 ? "" : last.substring(dot + 1);
    }

    /** The last segment of a file name or path without its extension: "/a/b.apk" gives "b". */
    public static String getBaseName(String name) {
        if (name == null) {
            return "";
        }
        String last = new File(name).getName();
        int dot = last.lastIndexOf('.');
        return dot <= 0 ? last : last.substring(0, dot);
    }

    /** The directory part of a path ("/a/b/c.mp3" gives "/a/b"); "" when the path has none. */
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    /** Replaces the characters that file systems refuse (\ / : * ? " < > | and controls) with "_". */
    public static String toSafeFileName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
        }
        String safe = sb.toString().trim();
        return safe.isEmpty() ? "_" : safe;
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Bytes free for this app on the volume holding path; 0 when it cannot be read. */
    public static long getAvailableSpace(String path) {
        try {
            StatFs statFs = new StatFs(path);
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * The 8-character checksum field of a shared file name: 8 hex digits (a 32-bit value),
     * given back upper-cased; null when the field is not hex.
     */
    public static String decodeChecksum(String field) {
        if (field == null || field.length() != 8) {
            return null;
        }
        for (int i = 0; i < field.length(); i++) {
            if (Character.digit(field.charAt(i), 16) < 0) {
                return null;
            }
        }
        return field.toUpperCase(Locale.US);
    }

    // ---------- dates ----------

    /** date in pattern; an empty pattern means "yyyyMMdd". */
    public static String formatDate(String pattern, Date date) {
        String p = TextUtils.isEmpty(pattern) ? "yyyyMMdd" : pattern;
        return new SimpleDateFormat(p, Locale.getDefault()).format(date);
    }

    /** A "yyyyMMdd" day key back to the start of that day; null when it does not parse. */
    public static Date parseDate(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("yyyyMMdd", Locale.US).parse(yyyyMMdd);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    // ---------- addresses ----------

    /** The four bytes of a dotted IPv4 address ("10.0.0.7"); an address that is no IPv4 throws. */
    public static byte[] parseIpBytes(String address) {
        if (address == null) {
            throw new IllegalArgumentException("no address");
        }
        String[] parts = address.trim().split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("not an IPv4 address: " + address);
        }
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            int v = Integer.parseInt(parts[i]);
            if (v < 0 || v > 255) {
                throw new IllegalArgumentException("not an IPv4 address: " + address);
            }
            bytes[i] = (byte) v;
        }
        return bytes;
    }

    public static byte[] parseAddress(String address) {
        return parseIpBytes(address);
    }

    // ---------- resources and app facts ----------

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The distribution channel: the application meta-data "CHANNEL" (or "channel") when the
     * manifest sets one, else the installer package, else "default".
     */
    public static String getChannel() {
        Context context = AppContext.context;
        if (context == null) {
            return "default";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                Object channel = meta.containsKey("CHANNEL") ? meta.get("CHANNEL") : meta.get("channel");
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (!TextUtils.isEmpty(installer)) {
                return installer;
            }
        } catch (Exception ignored) {
        }
        return "default";
    }

    // ---------- permissions ----------

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void requestRuntimePermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Shows the permission explanation dialog; its "open" button answers controller. */
    public static void showDialog(FragmentActivity activity, String title, int iconRes, String content,
                                  ActionCallback controller) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("icon", iconRes);
        args.putString("content", content);
        PermissionDialogFragment dialog = new PermissionDialogFragment(activity);
        dialog.setArguments(args);
        dialog.controller = controller;
        dialog.show(activity.getSupportFragmentManager(), "permission_dialog");
    }

    /** Opens this app's system settings page, where a denied permission can be granted. */
    public static void startProfileAction(ProfileSettingsActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Whether the hotspot route (this phone hosts the transfer) can start now: no system hotspot
     * in the way, write-settings on API 23-25, Wi-Fi on where Wi-Fi Direct is used, nearby
     * devices (33+), location on and granted (26+), and Bluetooth ready when withBluetooth.
     */
    public static boolean hasPermission(Context context, boolean withBluetooth) {
        return isBluetoothReady(context, withBluetooth);
    }

    /** Every condition of the Wi-Fi (join) route holds. */
    public static boolean isWifiReady(Context context) {
        if (context == null) {
            return false;
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 26 && isHotspotEnabled(context)) {
            return false;
        }
        WifiManager wifi = wifiManager(context);
        if (wifi == null || !wifi.isWifiEnabled()) {
            return false;
        }
        if (sdk >= 33 && !granted(context, "android.permission.NEARBY_WIFI_DEVICES")) {
            return false;
        }
        if (sdk >= 23 && (!isLocationEnabled(context)
                || !granted(context, Manifest.permission.ACCESS_FINE_LOCATION))) {
            return false;
        }
        return sdk < 23 || Settings.canDrawOverlays(context);
    }

    /** Every condition of the hotspot route holds (with Bluetooth on when withBluetooth). */
    public static boolean isBluetoothReady(Context context, boolean withBluetooth) {
        if (context == null) {
            return false;
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 26 && isHotspotEnabled(context)) {
            return false;
        }
        if (sdk >= 23 && sdk <= 25 && !Settings.System.canWrite(context)) {
            return false;
        }
        boolean p2p = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
        WifiManager wifi = wifiManager(context);
        if (p2p && (wifi == null || !wifi.isWifiEnabled())) {
            return false;
        }
        if (sdk >= 33 && !granted(context, "android.permission.NEARBY_WIFI_DEVICES")) {
            return false;
        }
        if (sdk >= 26 && (!isLocationEnabled(context)
                || !granted(context, Manifest.permission.ACCESS_FINE_LOCATION))) {
            return false;
        }
        if (withBluetooth && (sdk >= 26 || p2p)) {
            if (sdk >= 31 && (!granted(context, "android.permission.BLUETOOTH_CONNECT")
                    || !granted(context, "android.permission.BLUETOOTH_SCAN")
                    || !granted(context, "android.permission.BLUETOOTH_ADVERTISE"))) {
                return false;
            }
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && !adapter.isEnabled()) {
                    return false;
                }
            } catch (SecurityException e) {
                return false;
            }
        }
        return true;
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // ---------- hotspot ----------

    /** Whether the system Wi-Fi hotspot is on (WifiManager's hidden isWifiApEnabled). */
    public static boolean isHotspotEnabled(Context context) {
        WifiManager wifi = context == null ? null : wifiManager(context);
        if (wifi == null) {
            return false;
        }
        try {
            Method m = WifiManager.class.getDeclaredMethod("isWifiApEnabled");
            m.setAccessible(true);
            return Boolean.TRUE.equals(m.invoke(wifi));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Switches the system hotspot with its saved configuration (WifiManager's hidden
     * setWifiApEnabled). Returns whether the platform took the request.
     */
    public static boolean setHotspotEnabled(Context context, boolean enabled) {
        WifiManager wifi = context == null ? null : wifiManager(context);
        if (wifi == null) {
            return false;
        }
        try {
            Method m = WifiManager.class.getDeclaredMethod("setWifiApEnabled",
                    android.net.wifi.WifiConfiguration.class, boolean.class);
            m.setAccessible(true);
            return Boolean.TRUE.equals(m.invoke(wifi, null, enabled));
        } catch (Throwable t) {
            return false;
        }
    }

    // ---------- copies, moves, deletes ----------

    /** Copies source to tmp, then renames tmp to dest (an existing dest is replaced). */
    public static boolean copyFile(DataFile source, DataFile tmp, DataFile dest) {
        if (source == null || tmp == null || dest == null || !source.exists()) {
            return false;
        }
        if (tmp.exists()) {
            tmp.delete();
        }
        try {
            copyFileQuiet(source, tmp);
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        if (dest.exists()) {
            dest.delete();
        }
        return tmp.renameTo(dest);
    }

    /** Moves source to dest: a rename when it works, else a copy through tmp and a delete of source. */
    public static boolean moveFile(DataFile source, DataFile tmp, DataFile dest) {
        if (source == null || dest == null || !source.exists()) {
            return false;
        }
        if (dest.exists()) {
            dest.delete();
        }
        if (source.renameTo(dest)) {
            return true;
        }
        if (copyFile(source, tmp, dest)) {
            source.delete();
            return true;
        }
        return false;
    }

    /** Copies the bytes of source into target (created or overwritten); throws on failure. */
    public static void copyFileQuiet(StorageFile source, StorageFile target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openInput(source);
            if (!target.exists()) {
                target.create();
            }
            out = openOutput(target);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            DisplayUtils.closeStreamQuietly(in);
            DisplayUtils.closeStreamQuietly(out);
        }
    }

    /** The whole content of file as UTF-8 text; null when it cannot be read. */
    public static String readText(StorageFile file) {
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = openInput(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            DisplayUtils.closeStreamQuietly(in);
        }
    }

    static InputStream openInput(StorageFile file) throws IOException {
        File f = file.getFile();
        if (file instanceof LocalFile || (f != null && f.exists())) {
            return new FileInputStream(f);
        }
        InputStream in = AppContext.context.getContentResolver().openInputStream(file.getUri());
        if (in == null) {
            throw new IOException("cannot open " + file.getUri());
        }
        return in;
    }

    static OutputStream openOutput(StorageFile file) throws IOException {
        if (file instanceof LocalFile) {
            return new FileOutputStream(file.getFile());
        }
        OutputStream out = AppContext.context.getContentResolver().openOutputStream(file.getUri(), "wt");
        if (out == null) {
            throw new IOException("cannot open " + file.getUri());
        }
        return out;
    }

    /** Deletes file, and everything under it when it is a directory. */
    public static void deleteRecursively(DataFile file) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            DataFile[] children = file.listFiles();
            if (children != null) {
                for (DataFile child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /** Deletes dir and its tree; with notify each removed file is also dropped from MediaStore. */
    public static void deleteDirectory(DataFile dir, boolean notify) {
        if (dir == null) {
            return;
        }
        DataFile[] children = dir.isDirectory() ? dir.listFiles() : null;
        if (children != null) {
            for (DataFile child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child, notify);
                } else {
                    child.delete();
                    if (notify) {
                        notifyRemoved(child);
                    }
                }
            }
        }
        dir.delete();
    }

    /** Empties dir, keeping dir itself. */
    public static void clearDirectory(DataFile dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        DataFile[] children = dir.listFiles();
        if (children != null) {
            for (DataFile child : children) {
                deleteRecursively(child);
            }
        }
    }

    /** Drops the MediaStore row of a file that was deleted (in the background). */
    public static void notifyRemoved(DataFile file) {
        if (file != null) {
            DelayedTaskUtils.post(new MaintenanceTask(1, file));
        }
    }

    // ---------- hand-off to other apps ----------

    /** A content URI of the app's FileProvider for file (a file URI before Android N). */
    public static Uri toContentUri(Context context, File file) {
        if (Build.VERSION.SDK_INT < 24) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    /** The viewer's Bluetooth entry: hands apk (any file) on as a send with it as the stream, as the invite screen's does. */
    public static void installApk(Activity activity, DataFile apk) {
        shareFile(activity, apk);
    }

    /** Offers file to other apps through the system chooser. */
    public static void shareFile(Activity activity, DataFile file) {
        if (activity == null || file == null || !file.exists()) {
            return;
        }
        String mime = ContentTypeResolver.getMimeType(file.getName());
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mime);
        send.putExtra(Intent.EXTRA_STREAM, toContentUri(activity, file.getFile()));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(send, file.getName()));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
