package com.gallavik.xdrop;

/**
 * A user as the peer channel knows it: identity (id, name, device), where its server listens
 * (host, port) and through which user it is reached (hostId). UserRequest and PeerInfo2 are the
 * same record under the names their callers use.
 */
public class PeerInfo {
    public String id;
    public String userId;
    public String key;
    public String name;
    public String displayName;
    public String brand;
    public String model;
    public String deviceModel;
    public String deviceId;
    public String appVersion;
    public String packageName;
    public int versionCode;
    public String platform = "android";
    public String osName = "android";
    public String host;
    public int port;
    public String hostId;
    public String connectionKey;
    public String networkName;
    public int iconIndex;
    public String iconFlag;
    public String avatar;
    public boolean online;
    /** The user's id as the transfer records name it, and its shown name. */
    public String peerId;
    public String peerName;
    public String deviceName;
    /** Host address the user was last reached at (same as host once known). */
    public String address;
    public String osVersion;
    public String module;
    public int code;
    public int icon;
    /** The channel (connection id) the user is reached over, and whether it dropped. */
    public String channelId;
    public boolean channelDisconnected;
    public String networkId;
    public boolean isNew;
    public long time;
    /** Sort keys when candidates are ranked: higher priority first, then nearest distance. */
    public int priority;
    public float distance;

    public PeerInfo() {
    }

    public PeerInfo(String id) {
        this.id = id;
        this.userId = id;
        this.key = id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + name + ", " + host + ":" + port + "]";
    }
}
