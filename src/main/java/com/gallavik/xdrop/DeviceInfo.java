package com.gallavik.xdrop;

public class DeviceInfo {
}
