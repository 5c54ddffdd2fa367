/*
 * A File that also holds a cached size, which starts at -1.
 */
package com.gallavik.xdrop;

import java.io.File;

public final class CachedFile extends File {
    public long cachedSize;

    public CachedFile(File file, String str) {
        super(file, str);
        this.cachedSize = -1L;
    }
}
