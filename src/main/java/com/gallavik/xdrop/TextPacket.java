/*
 * A packet of type 1 that stores a string's UTF-8 bytes as payload and their count as length.
 * toString decodes the first length bytes back into text. The byte constructor passes only the
 * type to Packet.
 */
package com.gallavik.xdrop;

import java.io.UnsupportedEncodingException;

public final class TextPacket extends Packet {
    public TextPacket(String str) {
        super((byte) 1);
        try {
            // length counts bytes, not characters, so "é" gives 2.
            byte[] bytes = str.getBytes("UTF-8");
            this.length = bytes.length;
            this.payload = bytes;
        } catch (UnsupportedEncodingException unused) {
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GeneralPacket [type = ");
        sb.append((int) this.type);
        sb.append(", length = ");
        sb.append(this.length);
        sb.append(", body = ");
        String str = null;
        try {
            str = new String(this.payload, 0, this.length, "UTF-8");
        } catch (UnsupportedEncodingException unused) {
        }
        sb.append(str);
        sb.append("]");
        return sb.toString();
    }

    public TextPacket(byte type) {
        super(type);
    }
}
