package com.gallavik.xdrop;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Pair;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Network and location checks (static), and the base of a certificate chain cleaner: an instance
 * turns a server's chain into a trusted chain (see TrustManagerChainCleaner).
 */
public abstract class NetworkState {

    /** The chain from the server certificate up to a trusted root, for host. */
    public abstract List clean(String host, List chain) throws SSLPeerUnverifiedException;

    /** (Wi-Fi connected, mobile data connected); both false when they cannot be read. */
    @SuppressWarnings("deprecation")
    public static Pair<Boolean, Boolean> getConnectivity(Context context) {
        boolean wifi = false;
        boolean mobile = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                wifi = wifiInfo != null && wifiInfo.isConnected();
                mobile = mobileInfo != null && mobileInfo.isConnected();
            }
        } catch (RuntimeException ignored) {
        }
        return new Pair<>(wifi, mobile);
    }

    /**
     * Whether background network use is allowed: false only while Data Saver restricts this app
     * on a metered network.
     */
    public static boolean isEnabled() {
        Context context = AppContext.context;
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && cm.isActiveNetworkMetered()
                    && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                return false;
            }
        } catch (RuntimeException ignored) {
        }
        return true;
    }

    /** Text form of bytes for a URL query (same encoding as EncodeUtils). */
    public static String encode(byte[] bytes) {
        return EncodeUtils.encode(bytes);
    }

    /** Wi-Fi scans and peer discovery need location services from Android 6.0 on. */
    public static boolean isLocationNeeded() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Whether location services are switched on. */
    public static boolean isLocationEnabled(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return lm.isLocationEnabled();
            }
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
