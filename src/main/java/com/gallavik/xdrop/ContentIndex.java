package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items peers offered to this side, by portal (the sending peer) and item id. The dispatcher
 * removes ranges under this object's lock, so every method here synchronizes on it too.
 */
public final class ContentIndex {
    // portal -> (item id -> item)
    public final Map itemMap = new LinkedHashMap();

    private Map group(String portal) {
        Map items = (Map) itemMap.get(portal);
        if (items == null) {
            items = new LinkedHashMap();
            itemMap.put(portal, items);
        }
        return items;
    }

    public synchronized void putItems(String portal, List items) {
        Map group = group(portal);
        for (Object o : items) {
            TransferItem item = (TransferItem) o;
            group.put(item.id, item);
        }
    }

    public synchronized void putCollection(String portal, CollectionItem collection) {
        group(portal).put(collection.id, collection);
    }

    public synchronized TransferItem findItem(String portal, String id) {
        Map items = (Map) itemMap.get(portal);
        return items == null || id == null ? null : (TransferItem) items.get(id);
    }

    /** A copy of the portal's items; empty for an unknown portal. */
    public synchronized Collection findItems(String portal) {
        Map items = (Map) itemMap.get(portal);
        return items == null ? new ArrayList() : new ArrayList(items.values());
    }

    public synchronized TransferItem remove(String portal, String id) {
        Map items = (Map) itemMap.get(portal);
        return items == null ? null : (TransferItem) items.remove(id);
    }

    public synchronized void clear() {
        itemMap.clear();
    }
}
