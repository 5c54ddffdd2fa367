package com.gallavik.xdrop;

import java.security.MessageDigest;

/**
 * A cache signature: a value (data string, modification time) whose change makes an otherwise
 * equal load miss the caches.
 */
public final class SignatureKey implements CacheKey2 {
    public final Object value;

    public SignatureKey(Object value) {
        if (value == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.value = value;
    }

    @Override
    public void updateDigest(MessageDigest digest) {
        digest.update(value.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SignatureKey && value.equals(((SignatureKey) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "SignatureKey{value=" + value + "}";
    }
}
