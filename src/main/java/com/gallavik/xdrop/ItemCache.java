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

    /** Stores value under key unless one is already there; returns the value kept. */
    public Object setTagIfAbsent(String key, Object value) {
        synchronized (tags) {
            Object previous = tags.get(key);
            if (previous != null) {
                return previous;
            }
            tags.put(key, value);
            return value;
        }
    }

    public Object getTag(String key) {
        synchronized (tags) {
            return tags.get(key);
        }
    }

    public void addCloseable(Closeable closeable) {
        synchronized (closeables) {
            closeables.add(closeable);
        }
    }

    /** Called once the store has closed this entry's values; subclasses release their work here. */
    public void onCleared() {
    }
}
