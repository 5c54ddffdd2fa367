package com.gallavik.xdrop;

/**
 * Base of the key / value / entry views of an array-backed map: subclasses expose the map's
 * storage by index, and IndexedIterator walks one column of it (offset 0 keys, 1 values).
 */
public abstract class MapCollections {

    /** Number of entries in the map. */
    public abstract int colGetSize();

    /** Key (offset 0) or value (offset 1) at index. */
    public abstract Object colGetEntry(int index, int offset);

    /** Removes the entry at index. */
    public abstract void colRemoveAt(int index);
}
