/*
 * Pulls bit fields of up to 32 bits from a byte array, advancing a byte position and a bit
 * position within that byte together.
 */
package com.gallavik.xdrop;

/**
 * Reads bits, most significant first, from a byte array.
 */
public final class BitReader {
    public final byte[] bytes;
    public int byteOffset;
    public int bitOffset;

    public BitReader(byte[] bytes) {
        this.bytes = bytes;
    }

    public int readBits(int numBits) {
        if (numBits < 1 || numBits > 32 || numBits > available()) {
            throw new IllegalArgumentException(String.valueOf(numBits));
        }
        int result = 0;
        for (int i = 0; i < numBits; i++) {
            // bitOffset 0 is the byte's top bit, so bits come out most significant first.
            int bit = (bytes[byteOffset] >> (7 - bitOffset)) & 1;
            result = (result << 1) | bit;
            bitOffset++;
            if (bitOffset == 8) {
                bitOffset = 0;
                byteOffset++;
            }
        }
        return result;
    }

    /** Bits left to read. */
    public int available() {
        // Example: 3 bytes with byteOffset 1 and bitOffset 2 leave 16 - 2 = 14 bits.
        return 8 * (bytes.length - byteOffset) - bitOffset;
    }
}
