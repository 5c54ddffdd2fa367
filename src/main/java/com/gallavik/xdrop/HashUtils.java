package com.gallavik.xdrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Pair;

import java.io.File;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Base of the certificate chain cleaners, plus device and content helpers: Wi-Fi/hotspot state,
 * whether ads may show, file tree listing and "set as wallpaper".
 */
public abstract class HashUtils {
    public static final String KEY_ADS_ENABLED = "KEY_ADS_ENABLED";

    /**
     * Orders chain from the server's certificate up to a trusted root; throws when no trusted
     * certificate signs it.
     */
    public abstract List buildCertificateChain(String hostname, List chain) throws SSLPeerUnverifiedException;

    /** Ads show unless turned off in preferences ("KEY_ADS_ENABLED", on by default). */
    public static boolean isAdsEnabled() {
        return new Preferences(AppContext.context).getBoolean(KEY_ADS_ENABLED, true);
    }

    /** (Wi-Fi enabled, connected to a Wi-Fi network). */
    public static Pair<Boolean, Boolean> checkWifi(Context context) {
        boolean enabled = false;
        boolean connected = false;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            enabled = wifi != null && wifi.isWifiEnabled();
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connected = info != null && info.isConnected();
        } catch (RuntimeException ignored) {
        }
        return new Pair<>(enabled, connected);
    }

    /** (this device's hotspot is on, connected to a Wi-Fi network). */
    public static Pair<Boolean, Boolean> getHotspotState(Context context) {
        boolean apOn = false;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Object state = ReflectUtils.callMethod(wifi, "isWifiApEnabled", null, null);
            apOn = state instanceof Boolean && (Boolean) state;
        } catch (RuntimeException ignored) {
        }
        return new Pair<>(apOn, checkWifi(context).second);
    }

    /**
     * Adds every file under root (depth first) to out. With skipHidden, hidden files and folders
     * are left out.
     */
    public static void collectFiles(StorageFile root, List<StorageFile> out, boolean skipHidden) {
        if (root == null || !root.exists()) {
            return;
        }
        if (!root.isDirectory()) {
            if (!(skipHidden && root.isHidden())) {
                out.add(root);
            }
            return;
        }
        StorageFile[] children = root.listFiles();
        if (children == null) {
            return;
        }
        for (StorageFile child : children) {
            if (child == null || (skipHidden && child.isHidden())) {
                continue;
            }
            if (child.isDirectory()) {
                collectFiles(child, out, skipHidden);
            } else {
                out.add(child);
            }
        }
    }

    /** Opens the system "set as" chooser (wallpaper, contact photo...) for the picture. */
    public static void setAsWallpaper(Activity activity, StorageFile picture) {
        if (activity == null || picture == null) {
            return;
        }
        try {
            File file = picture.getFile();
            Uri uri = file != null ? ToastUtil.getFileUri(activity, file) : picture.getUri();
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent,
                    activity.getString(R.string.photo_set_as_wallpaper)));
        } catch (RuntimeException e) {
            ToastUtil.show(R.string.photo_set_wallpaper_fail, 0);
        }
    }
}
