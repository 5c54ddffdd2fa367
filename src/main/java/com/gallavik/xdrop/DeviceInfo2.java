package com.gallavik.xdrop;

public class DeviceInfo2 {
    public DeviceInfo2(String deviceId, String deviceName, int deviceType) {}
}
