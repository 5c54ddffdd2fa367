/*
 * Keeps cache entries in insertion order and tears them all down in one pass. For each entry,
 * closeAll closes every Closeable among its tag values and then in its closeables collection,
 * calls onCleared, and moves on; only after all entries are handled is the map emptied. Objects
 * that are not Closeable are left untouched.
 */
package com.gallavik.xdrop;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class OpenedEntries {
    public final LinkedHashMap entries = new LinkedHashMap();

    public void closeAll() {
        Iterator iterator = entries.values().iterator();

        while (iterator.hasNext()) {
            ItemCache entry = (ItemCache) iterator.next();
            if (entry.tags != null) {
                // Each collection is iterated while holding its own monitor, so code that locks
                // the same collection cannot change it mid-pass.
                synchronized (entry.tags) {
                    Iterator valueIterator = entry.tags.values().iterator();

                    while (valueIterator.hasNext()) {
                        Object obj = valueIterator.next();
                        if (obj instanceof Closeable) {
                            try {
                                ((Closeable) obj).close();
                            } catch (IOException ioe) {
                                // A failed close escapes as an unchecked exception: the remaining
                                // closeables and entries stay open, onCleared is skipped for this
                                // entry, and the map is not cleared.
                                throw new RuntimeException(ioe);
                            }
                        }
                    }
                }
            }

            if (entry.closeables != null) {
                synchronized (entry.closeables) {
                    Iterator closeableIterator = entry.closeables.iterator();

                    while (closeableIterator.hasNext()) {
                        Object obj = closeableIterator.next();
                        if (obj instanceof Closeable) {
                            try {
                                ((Closeable) obj).close();
                            } catch (IOException ioe) {
                                throw new RuntimeException(ioe);
                            }
                        }
                    }
                }
            }

            // Runs only after both of the entry's collections have been closed.
            entry.onCleared();
        }
        entries.clear();
    }
}
