/*
 * Static network helpers: finding a local IPv4 address, reading and comparing the Wi-Fi SSID, and
 * tracking a process-wide connected flag. refreshConnectionState reads the stored application
 * context under the class lock. It then asks ConnectivityManager about the active network, then
 * Wi-Fi, then mobile, and hands the result to setConnected. setConnected swaps the flag under the
 * same lock and only goes on to the listener list when the value changed. release clears the
 * context, unregisters the receiver and forces the flag to false.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public abstract class NetworkUtils {
    /**
     * Copy-on-write, so setConnected iterates a snapshot without holding the class lock.
     */
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    /**
     * Read and cleared only under the NetworkUtils.class lock. While it is null,
     * refreshConnectionState returns at once and release skips unregistering.
     */
    public static Context appContext;
    public static boolean connected;
    public static final ResetReceiver networkReceiver;
    public static final Pattern ipv4Pattern;

    // Prefers an IPv4 address on a wlan interface, otherwise the last usable one found.
    public static String getLocalIpAddress() {
        String fallback = (String)null;

        try {
            Enumeration allInterfaces = NetworkInterface.getNetworkInterfaces();

            if (allInterfaces != null) {
                while(allInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = (NetworkInterface)allInterfaces.nextElement();
                    String interfaceName = networkInterface.getName();
                    Enumeration addresses = networkInterface.getInetAddresses();

                    while(addresses.hasMoreElements()) {
                        InetAddress address = (InetAddress)addresses.nextElement();
                        String ipStr = address.getHostAddress();
                        // Link-local (169.254.x.x) and loopback (127.x.x.x) addresses are skipped
                        // even when they match the pattern.
                        if (ipv4Pattern.matcher(ipStr).matches() && !address.isLinkLocalAddress() && !address.isLoopbackAddress()) {
                            Locale locale = Locale.US;
                            // Locale.US keeps the lowercase name test independent of the device
                            // locale.
                            if (interfaceName.toLowerCase(locale).contains("wlan"))
                                return address.getHostAddress();

                            fallback = address.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException se) {}

        // Null when no interface has a usable address or the enumeration throws.
        return fallback;
    }

    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.
                                    getApplicationContext().
                                    getSystemService("wifi");
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            int netId = wifiInfo.getNetworkId();
            // Network id -1 means no network is connected, and the method then returns an empty
            // string.
            if (netId != -1) {
                String ssid = wifiInfo.getSSID();
                return stripSsidQuotes(ssid);
            }
        }
        return "";
    }

    public static synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Removes one pair of quotes only when the first quote is at index 0 and the last quote at the
     * end. For example, "\"home\"" gives home, while home"x is returned unchanged. A lone quote is
     * returned before that test, because there substring(1, 0) would throw.
     */
    public static String stripSsidQuotes(String rawSsid) {
        if (rawSsid == null) {
            return null;
        } else if (TextUtils.equals("\"", rawSsid)) {
            return rawSsid;
        } else {
            int startQuote = rawSsid.indexOf('"');
            int endQuote = rawSsid.lastIndexOf('"');
            if (startQuote == 0 && endQuote == rawSsid.length() - 1)
                rawSsid = rawSsid.substring(1, rawSsid.length() - 1);
            return rawSsid;
        }
    }

    public static String stripQuotes(String ssid) {
        return stripSsidQuotes(ssid);
    }

    /** True when both SSIDs are set and equal once their surrounding quotes are removed. */
    public static boolean sameSsid(String a, String b) {
        return !TextUtils.isEmpty(a) && TextUtils.equals(stripSsidQuotes(a), stripSsidQuotes(b));
    }

    public static void setConnected(boolean isConnected) {
        boolean updated;
        synchronized(NetworkUtils.class) {
            // The old value is read and replaced in one locked step, so each caller compares
            // against exactly the value it overwrote.
            updated = connected;
            connected = isConnected;
        }

        // Listeners are only reached when the state actually changed.
        if (isConnected ^ updated) {
            Iterator iterator = listeners.iterator();
            if (iterator.hasNext()) {
                ModeUtils.castListener(iterator.next());
                throw null;
            }
        }
    }

    public static void release() {
        Context initial_context;
        synchronized(NetworkUtils.class) {
            // The context is taken and cleared under the lock, so a second release finds null and
            // does not unregister again.
            initial_context = appContext;
            appContext = null;
        }

        if (initial_context != null)
            initial_context.getApplicationContext().unregisterReceiver(networkReceiver);

        // Reports disconnection even when no context was stored.
        setConnected(false);
    }

    public static void refreshConnectionState() {
        Context initial_context ;
        synchronized(NetworkUtils.class) {
            initial_context = appContext;
        }

        if (initial_context == null) {
            return;
        } else {
            // Any exception from the connectivity lookup is swallowed and leaves the flag as it
            // was; a connecting network counts as connected.
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager)initial_context.getApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                if (!isConnected) {
                    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                }

                if (!isConnected) {
                    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                }

                setConnected(isConnected);
            } catch (Exception e) {

            }
        }
    }

    static {
        networkReceiver = new ResetReceiver();
        ipv4Pattern = Pattern.compile("^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");
    }
}
