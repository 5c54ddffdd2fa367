package com.gallavik.xdrop;

import java.io.File;

/**
 * The image loader's disk cache: the file kept for a key (null when there is none), storing
 * through a writer, and emptying the whole cache.
 */
public interface FileCache {
    File getFile(CacheKey2 key);

    void load(CacheKey2 key, ButtonListeners writer);

    void clear();
}
