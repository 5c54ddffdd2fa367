/*
 * Map kept in two parallel arrays instead of hash buckets: hashes holds each entry's key hash and
 * array holds key i at slot 2i and its value at slot 2i+1. Lookups get a position from
 * GroupFactory.binarySearchInts and then compare keys around it. put inserts at the returned
 * position by shifting both arrays. Arrays with 4 or 8 hash slots are pooled in two static free
 * lists shared by all instances under a lock on the class. Methods throw
 * ConcurrentModificationException when they see the size change mid-operation.
 */
package com.gallavik.xdrop;

import java.util.ConcurrentModificationException;
import java.util.Map;

public class ArrayMap {
  /**
   * Head of the free list for 4-slot storage: each pooled Object[] keeps the next pooled Object[]
   * in slot 0 and its own int[] in slot 1.
   */
  public static Object[] cache4;
  public static int cache4Size;
  /**
   * Same free list for 8-slot storage; both counts are capped at 10 by recycleArrays.
   */
  public static Object[] cache8;
  public static int cache8Size;
  /**
   * Key hash per entry, in the same order as the pairs in array; null keys are stored with hash 0.
   * Its length is the capacity, which may exceed size.
   */
  public int[] hashes;
  public Object[] array;
  public int size;

  public final boolean containsKey(Object key) {
    return this.indexOfKey(key) >= 0;
  }

  public final boolean containsValue(Object value) {
    return this.indexOfValue(value) >= 0;
  }

  public final int indexOfKey(Object key) {
    return key == null?this.indexOfNull():this.indexOfKeyHashed(key.hashCode(), key);
  }

  /**
   * Returns the entry index, or a negative value whose complement is the insertion point. Several
   * keys can share one hash, so after a hit on a different key it scans the run of equal hashes
   * forward, then backward. Example: hashes [5,7,7,9] and an absent key of hash 7: the forward
   * scan stops at end 3, the backward scan finds nothing, and ~3 = -4 makes put insert at 3, just
   * after the run.
   */
  public final int indexOfKeyHashed(int hash, Object key) {
    int N = this.size;
    if(N == 0) {
      return -1;
    } else {
      int index;
      try {
        // An out-of-bounds read here means hashes changed under the search, so it is reported as
        // concurrent modification.
        index = GroupFactory.binarySearchInts(N, hash, this.hashes);
      } catch (ArrayIndexOutOfBoundsException ex) {
        throw new ConcurrentModificationException();
      }
      // A negative search result passes through unchanged; put reads it as a complemented
      // insertion point.
      if(index < 0) {
        return index;
      } else if(key.equals(this.array[index << 1])) {
        return index;
      } else {
        int end;
        for(end = index + 1; end < N && this.hashes[end] == hash; ++end) {
          if(key.equals(this.array[end << 1])) {
            return end;
          }
        }

        --index;

        for(; index >= 0 && this.hashes[index] == hash; --index) {
          if(key.equals(this.array[index << 1])) {
            return index;
          }
        }

        return ~end;
      }
    }
  }

  /**
   * Same search as indexOfKeyHashed for a null key, which put stores under hash 0; keys are
   * compared with == null instead of equals.
   */
  public final int indexOfNull() {
    int N = this.size;
    if(N == 0) {
      return -1;
    } else {
      int index;
      try {
        index = GroupFactory.binarySearchInts(N, 0, this.hashes);
      } catch (ArrayIndexOutOfBoundsException ex) {
        throw new ConcurrentModificationException();
      }
      if(index < 0) {
        return index;
      } else if(this.array[index << 1] == null) {
        return index;
      } else {
        int end;
        for(end = index + 1; end < N && this.hashes[end] == 0; ++end) {
          if(this.array[end << 1] == null) {
            return end;
          }
        }

        --index;

        for(; index >= 0 && this.hashes[index] == 0; --index) {
          if(this.array[index << 1] == null) {
            return index;
          }
        }

        return ~end;
      }
    }
  }

  /**
   * Linear scan of the odd value slots; a match at slot 5 gives entry 5 >> 1 = 2. Null is matched
   * by identity, anything else by equals.
   */
  public final int indexOfValue(Object value) {
    int N = this.size * 2;
    Object[] array = this.array;
    int i;
    if(value == null) {
      for(i = 1; i < N; i += 2) {
        if(array[i] == null) {
          return i >> 1;
        }
      }
    } else {
      for(i = 1; i < N; i += 2) {
        if(value.equals(array[i])) {
          return i >> 1;
        }
      }
    }

    return -1;
  }

  /**
   * Returns null both for an absent key and for a key mapped to null; containsKey tells them
   * apart.
   */
  public final Object get(Object key) {
    int index = this.indexOfKey(key);
    return index >= 0?this.array[(index << 1) + 1]:null;
  }

  public final Object keyAt(int index) {
    return this.array[index << 1];
  }

  public final Object valueAt(int index) {
    return this.array[(index << 1) + 1];
  }

  public Object setValueAt(int index, Object value) {
    index = (index << 1) + 1;
    Object old = this.array[index];
    this.array[index] = value;
    return old;
  }

  public final boolean isEmpty() {
    return this.size <= 0;
  }

  /**
   * Replaces the value of an existing key and returns the old value, or inserts a new entry and
   * returns null.
   */
  public Object put(Object key, Object value) {
    int osize = this.size;
    int index;
    int hash;
    if(key == null) {
      index = this.indexOfNull();
      hash = 0;
    } else {
      hash = key.hashCode();
      index = this.indexOfKeyHashed(hash, key);
    }

    if(index >= 0) {
      index = (index << 1) + 1;
      Object[] oldValue = this.array;
      Object oldValue1 = oldValue[index];
      oldValue[index] = value;
      return oldValue1;
    } else {
      // Complement turns the negative search result back into the insertion position.
      index = ~index;
      int[] oarray;
      Object[] array;
      int i;
      if(osize >= this.hashes.length) {
        // Growth steps when full: fewer than 4 entries gives 4 slots, 4 to 7 entries give 8, and
        // from 8 up capacity grows by half, e.g. 8 to 12 and 12 to 18.
        i = osize >= 8?osize + (osize >> 1):(osize >= 4?8:4);
        oarray = this.hashes;
        array = this.array;
        // allocateArrays replaces both arrays without copying, so the old ones are held in locals
        // and copied in below.
        this.allocateArrays(i);
        if(osize != this.size) {
          throw new ConcurrentModificationException();
        }

        if(this.hashes.length > 0) {
          System.arraycopy(oarray, 0, this.hashes, 0, oarray.length);
          System.arraycopy(array, 0, this.array, 0, array.length);
        }

        // recycleArrays keeps the old arrays only if they have 4 or 8 hash slots.
        recycleArrays(oarray, array, osize);
      }

      // Opens a gap at index by moving later hashes up one slot and later pairs up two slots.
      if(index < osize) {
        oarray = this.hashes;
        System.arraycopy(oarray, index, oarray, index + 1, osize - index);
        array = this.array;
        System.arraycopy(array, index << 1, array, index + 1 << 1, this.size - index << 1);
      }

      // Rechecks size and capacity before writing, in case another thread changed the map
      // meanwhile.
      if(osize == this.size && index < this.hashes.length) {
        this.hashes[index] = hash;
        this.array[index << 1] = key;
        this.array[(index << 1) + 1] = value;
        ++this.size;
        return null;
      } else {
        throw new ConcurrentModificationException();
      }
    }
  }

  /**
   * Into an empty map the source arrays are copied wholesale, keeping their order; otherwise each
   * entry goes through put, so keys already here get the new value. ensureCapacity first reserves
   * room as if no keys were shared.
   */
  public void putAll(ArrayMap array) {
    int N = array.size;
    this.ensureCapacity(this.size + N);
    if(this.size == 0) {
      if(N > 0) {
        System.arraycopy(array.hashes, 0, this.hashes, 0, N);
        System.arraycopy(array.array, 0, this.array, 0, N << 1);
        this.size = N;
      }
    } else {
      for(int i = 0; i < N; ++i) {
        this.put(array.keyAt(i), array.valueAt(i));
      }
    }

  }

  /**
   * Removes the entry at index and returns its value; a map left empty drops back to the shared
   * empty arrays and pools its old storage.
   */
  public Object removeAt(int index) {
    Object[] array = this.array;
    Object oldValue = array[(index << 1) + 1];
    int osize = this.size;
    int nsize = 0;
    if(osize <= 1) {
      recycleArrays(this.hashes, array, osize);
      this.hashes = GroupFactory.emptyInts;
      this.array = GroupFactory.emptyObjects;
    } else {
      nsize = osize - 1;
      int[] ohashes = this.hashes;
      // New capacity is computed from the size before removal: with 36 hash slots and osize 11
      // (below 36 / 3 = 12) it becomes 11 + 5 = 16.
      if(ohashes.length > 8 && osize < ohashes.length / 3) {
        // Shrink the storage when it is mostly unused.
        this.allocateArrays(osize > 8?osize + (osize >> 1):8);
        if(osize != this.size) {
          throw new ConcurrentModificationException();
        }

        // The new arrays start empty, so the entries before and after index are copied in
        // separately, skipping the removed one.
        if(index > 0) {
          System.arraycopy(ohashes, 0, this.hashes, 0, index);
          System.arraycopy(array, 0, this.array, 0, index << 1);
        }

        if(index < nsize) {
          System.arraycopy(ohashes, index + 1, this.hashes, index, nsize - index);
          System.arraycopy(array, index + 1 << 1, this.array, index << 1, nsize - index << 1);
        }
      } else {
        if(index < nsize) {
          System.arraycopy(ohashes, index + 1, ohashes, index, nsize - index);
          Object[] oarray1 = this.array;
          System.arraycopy(oarray1, index + 1 << 1, oarray1, index << 1, nsize - index << 1);
        }

        // Clears the freed last pair so the storage holds no stale references to the removed key
        // and value.
        this.array[nsize << 1] = null;
        this.array[(nsize << 1) + 1] = null;
      }
    }

    if(osize != this.size) {
      throw new ConcurrentModificationException();
    } else {
      this.size = nsize;
      return oldValue;
    }
  }

  public final Object remove(Object key) {
    int index = this.indexOfKey(key);
    return index >= 0?this.removeAt(index):null;
  }

  public final int size() {
    return this.size;
  }

  /**
   * Detaches the arrays and zeroes size before recycling them; a size above zero afterwards means
   * another thread added entries.
   */
  public void clear() {
    int osize = this.size;
    if(osize > 0) {
      int[] ohashes = this.hashes;
      Object[] oarray = this.array;
      this.hashes = GroupFactory.emptyInts;
      this.array = GroupFactory.emptyObjects;
      this.size = 0;
      recycleArrays(ohashes, oarray, osize);
    }

    if(this.size > 0) {
      throw new ConcurrentModificationException();
    }
  }

  /**
   * Grows storage to at least capacity slots and keeps the entries; it never shrinks.
   */
  public final void ensureCapacity(int capacity) {
    int osize = this.size;
    int[] ohashes = this.hashes;
    if (ohashes.length < capacity) {
      Object[] oarray = this.array;
      this.allocateArrays(capacity);
      if (this.size > 0) {
        System.arraycopy(ohashes, 0, this.hashes, 0, osize);
        System.arraycopy(oarray, 0, this.array, 0, osize << 1);
      }
      ArrayMap.recycleArrays(ohashes, oarray, osize);
    }
    if (this.size != osize) {
      throw new ConcurrentModificationException();
    }
  }

  /**
   * Equal to another ArrayMap or any java.util.Map of the same size whose value for each key here
   * is equal; a null value also needs the key present there. A NullPointerException or
   * ClassCastException from the other map's lookups counts as unequal.
   */
  @Override
  public final boolean equals(Object obj) {
    if(this == obj) {
      return true;
    } else if(obj instanceof ArrayMap) {
      ArrayMap mapEntry = (ArrayMap)obj;
      if(this.size != mapEntry.size) {
        return false;
      } else {
        try {
          int i = 0;

          while(i < this.size) {
            Object key = this.keyAt(i);
            Object v2 = this.valueAt(i);
            Object otherValue = mapEntry.get(key);
            if(v2 == null) {
              if(otherValue != null || !mapEntry.containsKey(key)) {
                return false;
              }
            } else if(!v2.equals(otherValue)) {
              return false;
            }

            ++i;
          }

          return true;
        } catch (NullPointerException ex) {
          return false;
        } catch (ClassCastException ex) {
          return false;
        }
      }
    } else if(obj instanceof Map) {
      Map map = (Map)obj;
      if(this.size != map.size()) {
        return false;
      } else {
        try {
          int i = 0;

          while(i < this.size) {
            Object key = this.keyAt(i);
            Object v2 = this.valueAt(i);
            Object thatValue = map.get(key);
            if(v2 == null) {
              if(thatValue != null || !map.containsKey(key)) {
                return false;
              }
            } else if(!v2.equals(thatValue)) {
              return false;
            }

            ++i;
          }

          return true;
        } catch (NullPointerException ex) {
          return false;
        } catch (ClassCastException ex) {
          return false;
        }
      }
    } else {
      return false;
    }
  }

  /**
   * Sum of key hash XOR value hash (0 for null) over all entries, the java.util.Map rule, so it
   * matches a standard Map holding the same pairs; stored hashes are reused rather than
   * recomputed.
   */
  @Override
  public int hashCode() {
    int[] hashes = this.hashes;
    Object[] array = this.array;
    int result = 0;
    int i = 0;
    int v = 1;

    // v walks the value slots 1, 3, 5 in step with entry i.
    for(int s = this.size; i < s; v += 2) {
      Object value = array[v];
      int hash = hashes[i];
      result += hash ^ (value == null?0:value.hashCode());
      ++i;
    }

    return result;
  }

  /**
   * Prints {k=v, ...}, showing the map itself as "(this Map)" so a map that contains itself does
   * not recurse forever; the buffer starts at 28 chars per entry.
   */
  @Override
  public final String toString() {
    if(this.isEmpty()) {
      return "{}";
    } else {
      StringBuilder buffer = new StringBuilder(this.size * 28);
      buffer.append('{');

      for(int i = 0; i < this.size; ++i) {
        if(i > 0) {
          buffer.append(", ");
        }

        Object key = this.keyAt(i);
        if(key != this) {
          buffer.append(key);
        } else {
          buffer.append("(this Map)");
        }

        buffer.append('=');
        Object value = this.valueAt(i);
        if(value != this) {
          buffer.append(value);
        } else {
          buffer.append("(this Map)");
        }
      }

      buffer.append('}');
      return buffer.toString();
    }
  }

  // Keeps up to ten spare arrays of sizes 4 and 8 for reuse.
  public static void recycleArrays(int[] hashes, Object[] array, int size) {
    // The pooled Object[] becomes the list node: slot 0 links to the old head and slot 1 holds its
    // int[], and pair slots from 2*size-1 down to 2 are nulled. Example: size 3 clears slots 5, 4,
    // 3 and 2.
    if(hashes.length == 8) {
      synchronized(ArrayMap.class) {
        if(cache8Size < 10) {
          array[0] = cache8;
          array[1] = hashes;

          for(int t = (size << 1) - 1; t >= 2; --t) {
            array[t] = null;
          }

          cache8 = array;
          ++cache8Size;
        }
      }
    } else if(hashes.length == 4) {
      synchronized(ArrayMap.class) {
        if(cache4Size < 10) {
          array[0] = cache4;
          array[1] = hashes;

          for(int t = (size << 1) - 1; t >= 2; --t) {
            array[t] = null;
          }

          cache4 = array;
          ++cache4Size;
        }
      }
    }

  }

  /**
   * Gives this map arrays of exactly size hash slots: sizes 4 and 8 reuse the head of the matching
   * free list when it is not empty and clear its two link slots; every other case gets new arrays.
   * Existing contents are not copied.
   */
  public final void allocateArrays(int size) {
    if(size == 8) {
      synchronized(ArrayMap.class) {
        if(cache8 != null) {
          Object[] cached = cache8;
          this.array = cached;
          cache8 = (Object[])cached[0];
          this.hashes = (int[])cached[1];
          cached[1] = null;
          cached[0] = null;
          --cache8Size;
          return;
        }
      }
    } else if(size == 4) {
      synchronized(ArrayMap.class) {
        if(cache4 != null) {
          Object[] cached = cache4;
          this.array = cached;
          cache4 = (Object[])cached[0];
          this.hashes = (int[])cached[1];
          cached[1] = null;
          cached[0] = null;
          --cache4Size;
          return;
        }
      }
    }

    this.hashes = new int[size];
    this.array = new Object[size << 1];
  }

  public ArrayMap() {
    this.hashes = GroupFactory.emptyInts;
    this.array = GroupFactory.emptyObjects;
    this.size = 0;
  }

}
