/*
 * Device description that passes id, name and type to DeviceInfo2 and always reports
 * Platform.ANDROID.
 */
package com.gallavik.xdrop;

public final class PlatformAndroidInfo extends DeviceInfo2 {
    public PlatformAndroidInfo(String deviceId, String deviceName, int deviceType) {
        super(deviceId, deviceName, deviceType);
    }

    @Override
    public final Platform getPlatform() {
        return Platform.ANDROID;
    }
}
