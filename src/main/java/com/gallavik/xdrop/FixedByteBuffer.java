/*
 * Byte array of fixed capacity allocated up front, with a mutable count starting at zero.
 */
package com.gallavik.xdrop;

public final class FixedByteBuffer {
    public final byte[] bytes;
    public final int capacity;
    public int count;

    public FixedByteBuffer(int capacity) {
        this.capacity = capacity;
        this.bytes = new byte[capacity];
        this.count = 0;
    }
}
