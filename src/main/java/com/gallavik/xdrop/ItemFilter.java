/*
 * Single-method predicate that decides whether a StorageFile item is accepted.
 */
package com.gallavik.xdrop;

public interface ItemFilter {
    boolean accept(StorageFile item);
}
