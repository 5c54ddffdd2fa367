/*
 * Retries a Wi-Fi connection for a WifiConnector's profile on each run, up to five requests. Each
 * run either finishes the connector or asks WifiManager to connect again and counts the attempt.
 * The connector is finished when the profile is null, already connected, the states are not as
 * required, or the attempts are used up. The attempts counter is the only state kept between runs,
 * so the same instance must run every retry for the limit to apply.
 */
package com.gallavik.xdrop;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

public final class ConnectRetryTask implements Runnable {

   public final WifiConnector connector;
   /**
    * Compared against 5, so runs with attempts 0 through 4 issue requests and the run that sees 5
    * finishes the connector instead.
    */
   public int attempts;


   public ConnectRetryTask(WifiConnector connector) {
      this.connector = connector;
      this.attempts = 0;
   }

   @Override
   public final void run() {
      WifiConnector connector = this.connector;
      WifiProfile profile = connector.profile;
      // A null profile leaves nothing to connect, so the connector is marked not connected before
      // finishing.
      if(profile != null) {
         if(profile.isConnected()) {
            connector.finish();
         } else {
            // Retries only while the connector reports state 2, the wifi state is 3 and fewer than
            // five attempts were made; any other combination finishes.
            if(2 == connector.getConnectState() && 3 == connector.getWifiState() && this.attempts < 5) {
               MenuHelper.status = "api";
               int networkId = profile.networkId;
               WifiManager wifiManager = profile.wifiManager;

               if(networkId == -1) {
                  // Without a network id, connect through the hidden connect(WifiConfiguration, ActionListener)
                  try {
                     Class managerClass = WifiManager.class;
                     Class listenerClass = Class.forName("android.net.wifi.WifiManager$ActionListener");
                     // Passes the saved configuration and a null listener; any reflection failure
                     // is swallowed and leaves status at api.
                     managerClass.getMethod("connect", new Class[]{WifiConfiguration.class, listenerClass}).invoke(wifiManager, new Object[]{profile.savedConfig, null});
                     MenuHelper.status = "hide_connect_no_id";
                  } catch (Exception e) {
                  }
               } else {
                  // Records whether the reflective call succeeded, so the public enableNetwork is
                  // used for every other device and as the fallback.
                  boolean connected = false;
                  // This device model needs the hidden connect(int, ActionListener)
                  if("360".equalsIgnoreCase(Build.MANUFACTURER) && "1509-A00".equalsIgnoreCase(Build.MODEL)) {
                     try {
                        Class managerClass = WifiManager.class;
                        Class listenerClass = Class.forName("android.net.wifi.WifiManager$ActionListener");
                        managerClass.getMethod("connect", new Class[]{Integer.TYPE, listenerClass}).invoke(wifiManager, new Object[]{Integer.valueOf(profile.networkId), null});
                        MenuHelper.status = "hide_connect";
                        connected = true;
                     } catch (Exception e) {
                     }
                  }

                  if(!connected) {
                     wifiManager.enableNetwork(profile.networkId, true);
                  }
               }

               // Counted for whichever connect path ran, including a reflective call that failed
               // silently.
               ++this.attempts;
            } else {
               connector.finish();
            }
         }
      } else {
         connector.setConnected(false);
         connector.finish();
      }
   }
}
