package com.gallavik.xdrop;

/** A header-only packet (length 0) that keeps an idle peer channel from timing out. */
public final class KeepAlivePacket extends Packet {
    public KeepAlivePacket(byte type) {
        super(type);
    }
}
