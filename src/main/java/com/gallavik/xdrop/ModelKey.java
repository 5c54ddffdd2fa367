package com.gallavik.xdrop;

import java.security.MessageDigest;

/**
 * A cache key that is the model itself: equal models give equal keys, and the digest is the
 * model's text.
 */
public final class ModelKey implements CacheKey2 {
    public final Object object;

    public ModelKey(Object object) {
        PrefUtils.checkNotNull(object, "Argument must not be null");
        this.object = object;
    }

    @Override
    public void updateDigest(MessageDigest digest) {
        digest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModelKey && object.equals(((ModelKey) o).object);
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ModelKey{object=" + object + '}';
    }
}
