package com.gallavik.xdrop;

/**
 * Addressing of a hotspot the app knows: the first three octets of its network (prefix, the
 * gateway being prefix.1), its password, and whether a joining phone keeps DHCP (pinned), may use
 * a static address (trusted) or was already given one by the hotspot (assigned).
 */
public final class AddressInfo {
    public Object prefix;
    public Object password;
    public boolean pinned;
    public boolean trusted;
    public boolean assigned;

    public AddressInfo(String prefix, String password) {
        this.prefix = prefix;
        this.password = password;
    }
}
