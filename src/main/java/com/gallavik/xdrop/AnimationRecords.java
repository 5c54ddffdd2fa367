/*
 * Tracks per-holder animation data in two structures. infoMap maps each holder to a pooled record
 * that holds pre-layout info, post-layout info and bit flags. holderIndex is a sorted sparse array
 * from long keys to holders; removals are marked with a DELETED tombstone and compacted lazily.
 * Records come from AnimInfoPool when first needed. They are cleared and released to its POOL when
 * popped empty or when their holder is removed, so a record must not be kept after either call.
 */
package com.gallavik.xdrop;

import androidx.recyclerview.widget.RecyclerView;

public final class AnimationRecords {
    /**
     * Values are AnimInfoPool records whose changeFlags use bit 1 (cleared by
     * clearDisappearedFlag), bit 4 for pre-layout info and bit 8 for post-layout info.
     */
    public final ArrayMap infoMap = new ArrayMap();
    public final SparseObjectArray2 holderIndex;

    public AnimationRecords() {
        SparseObjectArray2 index = new SparseObjectArray2();
        // A new index has no tombstones, so no compaction is pending.
        index.needsCompaction = false;
        // Room for at least 10 entries, sized to an allocation of (2^n - 12) bytes
        int exponent = 4;
        int bytes;
        while (true) {
            bytes = 80;
            if (exponent >= 32) {
                break;
            }
            bytes = (1 << exponent) - 12;
            if (80 <= bytes) {
                break;
            }
            exponent++;
        }
        // The loop tries 4, 20 and 52 bytes, which fall short of 80, then takes 116 (n = 7), so
        // capacity is 116 / 8 = 14 slots.
        int capacity = bytes / 8;
        index.keys = new long[capacity];
        index.values = new Object[capacity];
        index.size = 0;
        this.holderIndex = index;
    }

    /**
     * Removes the holder from both structures. In holderIndex only the highest-index slot holding
     * this exact holder, compared by identity, is tombstoned: the scan runs from the end and stops
     * at the first match, so a holder stored under two keys keeps its other entry.
     */
    public final void removeHolder(RecyclerView.ViewHolder holder) {
        SparseObjectArray2 index = this.holderIndex;
        // Compacting before reading size makes position start at the last live slot rather than at
        // an end inflated by tombstones.
        if (index.needsCompaction) {
            index.compact();
        }

        int position = index.size - 1;

        while (position >= 0) {
            if (index.needsCompaction) {
                index.compact();
            }

            Object[] values = index.values;
            Object value = values[position];
            if (holder != value) {
                --position;
            } else {
                Object deleted = SparseObjectArray2.DELETED;
                if (value != deleted) {
                    values[position] = deleted;
                    index.needsCompaction = true;
                }
                break;
            }
        }

        // The record goes back to the pool with its flags and both infos cleared, so a later
        // obtain starts empty; a holder without a record leaves the pool untouched.
        AnimInfoPool info = (AnimInfoPool) this.infoMap.remove(holder);
        if (info != null) {
            info.changeFlags = 0;
            info.preInfo = null;
            info.postInfo = null;
            AnimInfoPool.POOL.release(info);
        }
    }

    /**
     * Maps key to holder while keeping keys ascending, which the binary search relies on. An
     * existing key is overwritten in place. A missing key first reuses a tombstone at its
     * insertion point; otherwise the tail shifts right to make room, with compaction or growth
     * only when the arrays are full.
     */
    public final void addOldHolder(long key, RecyclerView.ViewHolder holder) {
        SparseObjectArray2 index = this.holderIndex;
        // A negative result is the bitwise complement of the insertion point, which ~found decodes
        // below.
        int found = GroupFactory.binarySearch(index.keys, index.size, key);
        if (found >= 0) {
            index.values[found] = holder;
        } else {
            int insertAt = ~found;
            if (insertAt < index.size && index.values[insertAt] == SparseObjectArray2.DELETED) {
                index.keys[insertAt] = key;
                index.values[insertAt] = holder;
            } else {
                // Compaction drops tombstones and moves entries, so the insertion point has to be
                // searched for again.
                if (index.needsCompaction && index.size >= index.keys.length) {
                    index.compact();
                    insertAt = ~GroupFactory.binarySearch(index.keys, index.size, key);
                }

                if (index.size >= index.keys.length) {
                    // Growth rounds (size + 1) * 8 bytes up to the next 2^n - 12. With size 14,
                    // 120 bytes exceeds 116 and becomes 244, giving 30 slots.
                    int bytes = (index.size + 1) * 8;
                    for (int exponent = 4; exponent < 32; exponent++) {
                        int allocation = (1 << exponent) - 12;
                        if (bytes <= allocation) {
                            bytes = allocation;
                            break;
                        }
                    }
                    int capacity = bytes / 8;
                    long[] newKeys = new long[capacity];
                    Object[] newValues = new Object[capacity];
                    long[] oldKeys = index.keys;
                    System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
                    Object[] oldValues = index.values;
                    System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
                    index.keys = newKeys;
                    index.values = newValues;
                }

                // Entries from insertAt to size - 1 move one slot right to open the gap; inserting
                // at the end (shift 0) moves nothing.
                int shift = index.size - insertAt;
                if (shift != 0) {
                    long[] keys = index.keys;
                    System.arraycopy(keys, insertAt, keys, insertAt + 1, shift);
                    Object[] values = index.values;
                    System.arraycopy(values, insertAt, values, insertAt + 1, index.size - insertAt);
                }

                index.keys[insertAt] = key;
                index.values[insertAt] = holder;
                index.size++;
            }
        }
    }

    /**
     * Creates a pooled record if the holder has none and sets bit 8, so popInfo with flag 8 can
     * later return this info.
     */
    public final void addPostLayoutInfo(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        AnimInfoPool record = (AnimInfoPool) this.infoMap.get(holder);
        if (record == null) {
            record = AnimInfoPool.obtain();
            this.infoMap.put(holder, record);
        }

        record.postInfo = info;
        record.changeFlags |= 8;
    }

    public final void clearDisappearedFlag(RecyclerView.ViewHolder holder) {
        AnimInfoPool record = (AnimInfoPool) this.infoMap.get(holder);
        if (record != null) {
            // -2 is ~1, so only bit 1 is cleared and the pre and post bits remain.
            record.changeFlags &= -2;
        }
    }

    /**
     * Returns and consumes the info for flag 4 (pre) or 8 (post), or null when the holder has no
     * record or the bit is unset. Flags 12 popped with 4 leave 8 and return preInfo, keeping the
     * record; popping 8 next leaves 0, so the record is removed and recycled. Any other flag that
     * is set on the record throws IllegalArgumentException.
     */
    public final RecyclerView.ItemAnimator.ItemHolderInfo popInfo(RecyclerView.ViewHolder holder, int flag) {
        ArrayMap map = this.infoMap;
        int position = map.indexOfKey(holder);
        if (position < 0) {
            return null;
        } else {
            AnimInfoPool record = (AnimInfoPool) map.valueAt(position);
            if (record != null && (record.changeFlags & flag) != 0) {
                int remaining = ~flag & record.changeFlags;
                record.changeFlags = remaining;
                RecyclerView.ItemAnimator.ItemHolderInfo info;
                if (flag == 4) {
                    info = record.preInfo;
                } else {
                    if (flag != 8) {
                        throw new IllegalArgumentException("Must provide flag PRE or POST");
                    }

                    info = record.postInfo;
                }

                // The record is dropped once neither the pre nor the post bit remains, even if bit
                // 1 is still set.
                if ((remaining & 12) == 0) {
                    map.removeAt(position);
                    record.changeFlags = 0;
                    record.preInfo = null;
                    record.postInfo = null;
                    AnimInfoPool.POOL.release(record);
                }

                return info;
            } else {
                return null;
            }
        }
    }
}
