/*
 * Ten constants naming VPN, location, nearby-device, Wi-Fi, hotspot, Bluetooth, write-settings and
 * overlay events.
 */
package com.gallavik.xdrop;

public enum ProcessEvent {
    VPN, LOCATION_APP, LOCATION_SYSTEM, NEARBY_DEVICES, OPEN_WIFI, CLOSE_WIFI, CLOSE_HOTSPOT, OPEN_BT, WRITE_SETTINGS, OVERLAY
}
