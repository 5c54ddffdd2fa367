package com.gallavik.xdrop;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Frame layout: version byte 1, type byte, length as 4 little-endian bytes, then payload. Length
 * 300 (0x12C) is written as 2C 01 00 00.
 */
public abstract class Packet {

    public final byte type;
    public int length;
    public byte[] payload;

    public Packet(byte type) {
        this.type = type;
        this.length = 0;
    }

    public final void writeTo(OutputStream os) throws IOException {
        os.write(1);
        os.write(type & 0xFF);
        // length as 4 bytes, least significant first
        int value = length;
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        os.write(bytes);
        // Payload may be null when length is 0. Otherwise the whole array is written, so its size
        // must equal length.
        if (length > 0) {
            os.write(payload);
        }
        os.flush();
    }

    @Override
    public String toString() {
        return "Packet [version = " + 1 + ", type = " + type + ", length = "
                + length + "]";
    }

    /**
     * Reads a 6-byte frame header (version, type, little-endian length). Type 1 gives a
     * TextPacket whose payload the reader fills; other types a header-only packet.
     */
    public static Packet parseHeader(byte[] header) {
        byte type = header[1];
        int length = (header[2] & 0xFF) | (header[3] & 0xFF) << 8 | (header[4] & 0xFF) << 16 | (header[5] & 0xFF) << 24;
        Packet packet = type == 1 ? new TextPacket(type) : new KeepAlivePacket(type);
        packet.length = length;
        return packet;
    }
}
