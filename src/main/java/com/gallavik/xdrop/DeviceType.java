package com.gallavik.xdrop;

/**
 * Form factor of this device, reported to peers and in statistics as "phone" or "pad".
 * The same label is reachable as name, type and value.
 */
public enum DeviceType {
    DEVICE_PHONE("phone"),
    DEVICE_PAD("pad");

    public final String name;
    public final String type;
    public final String value;

    DeviceType(String label) {
        this.name = label;
        this.type = label;
        this.value = label;
    }
}
