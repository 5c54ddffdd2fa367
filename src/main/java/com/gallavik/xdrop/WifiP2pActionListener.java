/*
 * A Wi-Fi P2P ActionListener that stores an int code given at construction. Both onSuccess and
 * onFailure read that code when the framework reports the result of a P2P action.
 */
package com.gallavik.xdrop;

import android.net.wifi.p2p.WifiP2pManager;

public final class WifiP2pActionListener implements WifiP2pManager.ActionListener {
   public final int failureCode;

   public WifiP2pActionListener(int failureCode) {
      this.failureCode = failureCode;
   }

   private final void reportFailure(int code) {
   }

   private final void reportSuccess(int code) {
   }

   private final void release() {
   }

   private final void reset() {
   }

   @Override
   public final void onFailure(int reason) {
      int code = this.failureCode;
   }

   @Override
   public final void onSuccess() {
      int code = this.failureCode;
   }
}
