package com.gallavik.xdrop;

/**
 * A device record: this device as shown to peers (QR code, hotspot credentials) or a peer found
 * by a scan or joined in a group. type 1 is a peer reached through its access point.
 */
public class DeviceInfo2 {
    /** Session id announced by the device; see getSessionId(). */
    public final String deviceId;
    /** Nickname shown in lists and dialogs. */
    public String name;
    /** Device name taken over from a known entry with the same SSID. */
    public String deviceName;
    /** Avatar kind; 9 means a custom picture carried in avatarData (base64). */
    public int avatarIndex;
    public String avatarData;
    /** Connection mode value: 1 access point, otherwise a direct group. */
    public int type;
    /** 0 unknown, 2 connected, 3 secured and waiting for its password. */
    public int status;
    /** Connection state of the record (2 means connected). */
    public int state;
    /** Sort group in device lists; lower groups come first. */
    public int group;
    /** Hotspot channel index, -1 when unknown. */
    public int channel = -1;
    public String ssid;
    public String password;
    /** Where the password came from, reported with connect statistics. */
    public String passwordSource;
    /** Advertised IP address and server port. */
    public String address;
    public int port;
    /** IP address of the peer while a connection is up, otherwise null. */
    public String remoteIp;
    public String networkId;
    /** Group owner of a joined group. */
    public String ownerId;
    public String ownerName;
    /** How the record was found or will be connected: "wifi", "bt". */
    public String transport;
    public String connectionType;

    public DeviceInfo2(String deviceId, String deviceName, int avatarIndex) {
        this.deviceId = deviceId;
        this.name = deviceName;
        this.avatarIndex = avatarIndex;
    }

    public String getSessionId() {
        return this.deviceId;
    }

    /** Subclasses pin the platform; a plain record does not know it. */
    public Platform getPlatform() {
        return Platform.UNKNOWN;
    }

    @Override
    public String toString() {
        return "DeviceInfo2{id=" + this.deviceId + ", name=" + this.name + ", type=" + this.type
                + ", ssid=" + this.ssid + ", address=" + this.address + ":" + this.port + "}";
    }
}
