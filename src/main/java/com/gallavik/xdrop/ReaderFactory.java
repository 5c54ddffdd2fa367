package com.gallavik.xdrop;

/**
 * Picks the transition for a finished load. key is the data source (1 local, 2 remote, 3 data
 * disk cache, 4 resource disk cache, 5 memory cache); exec is true for the first resource.
 */
public interface ReaderFactory {
    Reader select(int key, boolean exec);
}
