/*
 * Creates the disk cache lazily on first request, using double-checked locking. The directory
 * comes from the factory's FileSource, and the factory's bits value is passed to LruFileCache. If
 * the directory cannot be used, a MultiTypeHelper takes its place.
 */
package com.gallavik.xdrop;

import java.io.File;

public final class LazyDiskCacheProvider {

    public final RankedBitSet factory;
    /**
     * The field is volatile, so the unsynchronized first check sees a cache that was fully built
     * on another thread.
     */
    public volatile FileCache diskCache;

    public LazyDiskCacheProvider(RankedBitSet factory) {
        this.factory = factory;
    }

    public final FileCache getDiskCache() {
        if (diskCache == null) {
            synchronized (this) {
                if (diskCache == null) {
                    RankedBitSet internalCacheDiskCacheFactory = factory;
                    FileSource internalCacheDiskCacheFactory2 = (FileSource)internalCacheDiskCacheFactory.next;
                    File file = internalCacheDiskCacheFactory2.getFile();
                    // The directory counts as usable if mkdirs creates it or if it already exists
                    // as a directory. A null file or a plain file fails this test.
                    if(file != null && (file.mkdirs() || file.exists() && file.isDirectory())) {
                        diskCache = new LruFileCache(file, internalCacheDiskCacheFactory.bits);
                    } else {
                        diskCache = null;
                    }
                }
                // The fallback means that once the lock has been taken, the cache is set to a
                // non-null value.
                if(diskCache == null) {
                    diskCache = new MultiTypeHelper(22);
                }
            }
        }
        return diskCache;
    }

}
