package com.gallavik.xdrop;

/**
 * How this device is linked to its peers: as hotspot owner (AP), as Wi-Fi Direct group owner
 * (WIDI) or client (WIDI_CLIENT), or not linked. label is the name reported in statistics.
 */
public enum LinkType {
    UNKNOWN("unknown"),
    AP("ap"),
    WIDI("widi"),
    WIDI_CLIENT("widi_client");

    public final String label;

    LinkType(String label) {
        this.label = label;
    }
}
