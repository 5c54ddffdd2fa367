package com.gallavik.xdrop;

/** Told when Bluetooth discovery found a phone advertising in the app's name format. */
public interface DiscoveryListener {
    void onDeviceFound();
}
