package com.gallavik.xdrop;

/** Told when Wi-Fi goes off while a scan runs (for example, airplane mode switched on). */
public interface WifiCallback {
    void onWifiDisabled();
}
