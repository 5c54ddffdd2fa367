/*
 * Keeps unfinished TransferItems in two levels: tasksByGroup maps a group key to a map from item
 * id to item. Every instance method locks on the cache. put files each item under its id, and
 * lookups and removals go by group and item key. removeByKey first translates a category-qualified
 * key through idsByKey. Range queries filter by time when removing and by order when only reading.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class TaskCache {
  /**
   * Maps a makeKey string to the item key used inside a group; removeByKey reads it.
   */
  public HashMap idsByKey = new HashMap();
  // group key -> (item id -> item)
  public HashMap tasksByGroup = new HashMap();
  
  public synchronized void clear() {
    this.tasksByGroup.clear();
    this.idsByKey.clear();
  }
  
  public synchronized TransferItem get(String key, String itemKey) {
    Map map = (Map)this.tasksByGroup.get(key);
    if (map == null)
      return null; 
    return (TransferItem)map.get(itemKey);
  }
  
  /**
   * Flattens all groups into a new list; the order follows HashMap iteration and is not defined.
   */
  public synchronized ArrayList getAll() {
    ArrayList<TransferItem> arrayList = new ArrayList();
    Iterator<Map.Entry> iterator = this.tasksByGroup.entrySet().iterator();
    while (iterator.hasNext())
      arrayList.addAll(((Map)((Map.Entry)iterator.next()).getValue()).values()); 
    return arrayList;
  }
  
  public synchronized TransferItem remove(String key, String itemKey) {
    Map map = (Map)this.tasksByGroup.get(key);
    if (map == null)
      return null; 
    return (TransferItem)map.remove(itemKey);
  }
  
  public static String makeKey(ContentType category, String itemKey) {
    // Example: a category whose key is music and the item 42 give music.42.
    return category.key + "." + itemKey;
  }
  
  /**
   * Drops the whole group and returns its items; an unknown group gives an empty list.
   */
  public synchronized ArrayList removeGroup(String key) {
    ArrayList<TransferItem> arrayList = new ArrayList();
    Map map = (Map)this.tasksByGroup.remove(key);
    if (map != null)
      arrayList.addAll(map.values()); 
    return arrayList;
  }
  
  public synchronized TransferItem removeByKey(String key, ContentType category, String itemKey) {
    // When no id is stored for the made key, null is passed on as the item key.
    return remove(key, (String)this.idsByKey.get(makeKey(category, itemKey)));
  }
  
  // Removes and returns the items of a group whose time lies strictly between range1 and range2
  public synchronized ArrayList removeInRange(long range1, String key, long range2) {
    Map map = (Map)this.tasksByGroup.get(key);
    if (map == null)
      return new ArrayList(); 
    // Deleting through the iterator lets entries be removed during the walk without a
    // ConcurrentModificationException.
    Iterator<Map.Entry> iterator = map.entrySet().iterator();
    ArrayList<TransferItem> arrayList = new ArrayList();
    while (iterator.hasNext()) {
      TransferItem transferItem = (TransferItem)((Map.Entry)iterator.next()).getValue();
      // Both bounds are exclusive: with 100 and 200, a time of 150 is taken but 100 and 200 are
      // not.
      if (transferItem.time > range1 && transferItem.time < range2) {
        arrayList.add(transferItem);
        iterator.remove();
      } 
    } 
    return arrayList;
  }
  
  public synchronized void put(String key, TransferItem transferItem) {
    // Finished items are never stored, and they do not replace an existing entry with the same id.
    if (transferItem.isFinished())
      return; 
    Map map = (Map)this.tasksByGroup.get(key);
    if (map == null) {
      map = new HashMap<>();
      this.tasksByGroup.put(key, map);
    } 
    // A second item with the same id in the same group replaces the first.
    map.put(transferItem.id, transferItem);
  }

  public synchronized TransferItem findItem(String key, String itemId) {
    return get(key, itemId);
  }

  /**
   * A file of a group item: the item stored under "parentId.id", else the item with that id
   * whose key or item id names the parent.
   */
  public synchronized TransferItem findChildItem(String key, String parentId, String id) {
    // Example: parent p and id f look first for the item key p.f.
    TransferItem item = get(key, parentId + "." + id);
    if (item != null)
      return item;
    Map map = (Map)this.tasksByGroup.get(key);
    if (map == null)
      return null;
    for (Object o : map.values()) {
      TransferItem candidate = (TransferItem)o;
      // In the fallback scan, a null parentId matches any parent and a null id matches nothing.
      // The first match in map iteration order wins.
      if (id != null && (id.equals(candidate.id) || id.equals(candidate.itemId))
          && (parentId == null || parentId.equals(candidate.key) || parentId.equals(candidate.targetId)))
        return candidate;
    }
    return null;
  }

  /** A copy of the group's items; empty for an unknown group. */
  public synchronized ArrayList findItems(String key) {
    Map map = (Map)this.tasksByGroup.get(key);
    // Returns a new list, so callers can change it without touching the cache.
    return map == null ? new ArrayList() : new ArrayList(map.values());
  }

  /** The group's items whose order lies strictly between fromOrder and toOrder; nothing is removed. */
  public synchronized ArrayList findItemsInRange(long fromOrder, String key, long toOrder) {
    ArrayList result = new ArrayList();
    Map map = (Map)this.tasksByGroup.get(key);
    if (map == null)
      return result;
    for (Object o : map.values()) {
      TransferItem item = (TransferItem)o;
      // Both bounds are exclusive, as in removeInRange, but this compares order instead of time
      // and removes nothing.
      if (item.order > fromOrder && item.order < toOrder)
        result.add(item);
    }
    return result;
  }
}
