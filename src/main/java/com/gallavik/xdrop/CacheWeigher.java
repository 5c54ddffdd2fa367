/*
 * An LRU cache whose entry weight is the count each CachedResource reports, with a null resource
 * weighing 1. When an entry is removed and a listener is set, the non-null resource goes to the
 * recycler of the listener, cast to ResourceEngine, with true.
 */
package com.gallavik.xdrop;

public final class CacheWeigher extends SizedLruCache {
    public RemovalListener listener;

    @Override
    public final int sizeOf(Object obj) {
        CachedResource resource = (CachedResource) obj;
        if (resource == null) {
            return 1;
        }
        return resource.getCount();
    }

    @Override
    public final void entryRemoved(Object obj, Object value) {
        CacheKey2 cacheKey2 = (CacheKey2) obj;
        CachedResource resource = (CachedResource) value;
        RemovalListener removalListener = this.listener;
        if (removalListener == null || resource == null) {
            return;
        }
        ((ResourceEngine) removalListener).recycler.recycle(resource, true);
    }

    public CacheWeigher(long j) {
        super(j);
    }
}
