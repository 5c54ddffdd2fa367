package com.gallavik.xdrop;

/** Where an app item comes from: an installed package (SYSTEM) or an APK file on storage (SDCARD). */
public enum AppType {
    SYSTEM,
    SDCARD
}
