package com.gallavik.xdrop;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * An implementation of {@link SoftReference} which stores a cached value.
 *
 */
public final class CachedSoftReference extends SoftReference {

    public CachedSoftReference(final Object target, final ReferenceQueue queue) {
        super(target, queue);
    }

    /**
     * cachedValue is a strong field, so it outlives a cleared referent.
     */
    public Object cachedValue;

}
