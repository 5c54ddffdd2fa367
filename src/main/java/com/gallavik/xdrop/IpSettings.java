package com.gallavik.xdrop;

/** A static IPv4 setup for joining a hotspot: own address, gateway and DNS server. */
public final class IpSettings {
    public String ip;
    public String gateway;
    public String dns;

    public IpSettings() {
    }
}
