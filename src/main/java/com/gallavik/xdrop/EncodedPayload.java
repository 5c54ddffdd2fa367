/*
 * Holds a byte array with an integer type code and a flag telling whether the bytes are
 * compressed; the array is kept as passed in, not copied.
 */
package com.gallavik.xdrop;

public final class EncodedPayload {
    public final byte[] data;
    public final boolean compressed;
    public final int type;

    public EncodedPayload(final int type, final byte[] source, final boolean compressed) {
        this.type = type;
        this.data = source;
        this.compressed = compressed;
    }
}
