package com.gallavik.xdrop;

import java.io.Closeable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One entry of an OpenedEntries store (a view model): values kept by key in tags and extra
 * Closeables, all closed by the store when it is cleared, after which onCleared runs.
 */
public class ItemCache {
    public final Map<String, Object> tags = new HashMap<>();
    public final Set<Closeable> closeables = new LinkedHashSet<>();

    public Object getTag(String key) {
        synchronized (tags) {
            return tags.get(key);
        }
    }

    /** Called once the store has closed this entry's values; subclasses release their work here. */
    public void onCleared() {
    }
}
