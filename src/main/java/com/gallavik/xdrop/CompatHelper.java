/*
 * Thin static wrappers, each calling one platform API from a newer Android release: Wi-Fi network
 * and P2P config builders, P2P band and persistence settings, bar contrast enforcement, starting a
 * foreground service, and TLS session tickets. Each method calls its API directly, so the device
 * must run a release that has that API.
 */
package com.gallavik.xdrop;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.net.ssl.SSLSockets;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.p2p.WifiP2pConfig;
import android.view.Window;

import com.gallavik.xdrop.service.TranService;

import javax.net.ssl.SSLSocket;

public abstract class CompatHelper {

    public static WifiNetworkSpecifier.Builder newWifiNetworkBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }

    public static WifiP2pConfig.Builder newP2pConfigBuilder() {
        return new WifiP2pConfig.Builder();
    }

    public static WifiP2pConfig.Builder setOwnerBand2G( WifiP2pConfig.Builder builder ) {
        return builder.setGroupOperatingBand(WifiP2pConfig.GROUP_OWNER_BAND_2GHZ);
    }

    public static void doNothing() {

    }

    public static void disableStatusBarContrast( Window window ) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void startForegroundNotification( TranService service, Notification notification ) {
            // Uses a fixed notification id and the connected-device foreground service type.
            service.startForeground(
                    53672839,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
            );
    }

    public static void enableSessionTickets( SSLSocket tlsSocket ) {
        SSLSockets.setUseSessionTickets(tlsSocket, true);
    }

    public static WifiP2pConfig.Builder disablePersistentMode( WifiP2pConfig.Builder builder ) {
        return builder.enablePersistentMode(false);
    }

    public static void disableNavBarContrast( Window window ) {
        window.setNavigationBarContrastEnforced(false);
    }
}
