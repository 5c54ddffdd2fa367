package com.gallavik.xdrop;

/**
 * Makes a new object for a pool when the pool has none to hand out.
 */
public interface ResourceLoader {
    Object create();
}
