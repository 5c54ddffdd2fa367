/*
 * Wraps a ByteBuffer two ways. As a data source, its value is the buffer rewound to position 0. As
 * a digest updater, it feeds a byte array and then a 4-byte int into a MessageDigest.
 */
package com.gallavik.xdrop;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class ByteBufferKey implements DataSource, DigestUpdater {
    public final ByteBuffer buffer;

    public ByteBufferKey(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBufferKey() {
        buffer = ByteBuffer.allocate(4);
    }

    @Override
    public void close() {
    }

    @Override
    public Object getValue() {
        buffer.position(0);
        return buffer;
    }

    @Override
    public void update(byte[] data, Object obj, MessageDigest messageDigest) {
        Integer valueOf = (Integer) obj;
        // A null value skips both updates, so the data bytes are not hashed either.
        if (valueOf == null) {
            return;
        }
        messageDigest.update(data);
        // The buffer is shared across calls, so writes are locked. Rewinding first makes putInt
        // write at index 0; with the default 4-byte buffer, array() is then exactly those bytes.
        synchronized (this.buffer) {
            this.buffer.position(0);
            messageDigest.update(this.buffer.putInt(valueOf).array());
        }
    }
}
