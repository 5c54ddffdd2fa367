/*
 * Wraps another CacheKey2 with an integer salt, so equal bases with different salts hash and
 * compare as different keys.
 */
package com.gallavik.xdrop;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class SaltedKey implements CacheKey2 {

    public final int salt;
    public final CacheKey2 base;

    public SaltedKey(int salt, CacheKey2 key) {
        this.salt = salt;
        this.base = key;
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        base.updateDigest(messageDigest);
        // The salt is appended after the base's bytes as four big-endian bytes; salt 1 adds 00 00
        // 00 01.
        messageDigest.update(ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(salt).array());
    }

    @Override
    public final boolean equals(Object o) {
        boolean equal;
        if (o instanceof SaltedKey) {
            SaltedKey key = (SaltedKey)o;
            equal = salt == key.salt && base.equals(key.base);
        } else {
            equal = false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals.
        return CollectionUtils.hashOf(salt, base);
    }

}
