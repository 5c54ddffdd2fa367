/*
 * Weakly references a cached value while holding its non-null key and cacheable flag strongly, so
 * both stay readable after the value is collected and this reference is enqueued on the given
 * queue; resource starts out null.
 */
package com.gallavik.xdrop;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class ResourceWeakReference extends WeakReference<Object> {

    public final boolean isCacheable;
    public final CacheKey2 key;
    public Resource resource;

    public ResourceWeakReference(CacheKey2 key_, CachedResource value_, ReferenceQueue<? super Object> queue_) {
        super(value_, queue_);
        PreferenceStore.checkNotNull(key_, "Argument must not be null");
        this.key = key_;
        this.isCacheable = value_.isCacheable;
        this.resource = null;
    }
}
