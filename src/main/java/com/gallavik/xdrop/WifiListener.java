package com.gallavik.xdrop;

/**
 * A Wi-Fi listener of a SettingsHolder: it belongs to one hotspot controller, whose callbacks
 * hear about Wi-Fi events.
 */
public class WifiListener {
    public final WifiHotspotController controller;

    public WifiListener(WifiHotspotController controller) {
        this.controller = controller;
    }
}
