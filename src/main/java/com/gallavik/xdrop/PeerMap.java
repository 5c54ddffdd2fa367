package com.gallavik.xdrop;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe map used for connections by peer id, routes by path, presence lists and
 * reconnect tasks. map, entries and connections are one and the same map.
 */
public final class PeerMap {
    public final Map map = new ConcurrentHashMap();
    public final Map entries = map;
    public final Map connections = map;

    public Object get(Object key) {
        return key == null ? null : map.get(key);
    }

    /** A null key or value is ignored (the backing map takes neither); gives the old value. */
    public Object put(Object key, Object value) {
        if (key == null || value == null) {
            return null;
        }
        return map.put(key, value);
    }

    public Object remove(Object key) {
        return key == null ? null : map.remove(key);
    }

    public boolean containsKey(Object key) {
        return key != null && map.containsKey(key);
    }

    public Collection values() {
        return map.values();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }
}
