/*
 * Works out where items of varying sizes fall when they are packed left to right into rows of a
 * fixed width. Subclasses supply the sizes through itemSize. Each query rescans every earlier
 * item, so its cost grows with the item index.
 */
package com.gallavik.xdrop;

import android.util.SparseIntArray;

public abstract class WrapLayout {
    public final Cloneable itemSizeCache;

    public WrapLayout(BitVector binaryFile) {
        this.itemSizeCache = binaryFile;
        this.index = new ButtonListeners(binaryFile);
    }

    public abstract int itemSize(int i);

    /**
     * Returns the zero-based row of the item. An earlier item that exactly fills a row closes it,
     * and one that overflows starts the next row. With sizes 2, 3, 2 and width 4, the 3 overflows
     * onto row 1, and 3 plus 2 overflows again, so item 2 lands on row 2.
     */
    public int countRows(int itemIndex, int rowWidth) {
        int widthOfCurrentItem = itemSize(itemIndex);
        int total = 0;
        int rows = 0;
        for (int i = 0; i < itemIndex; i++) {
            int size = itemSize(i);
            total += size;
            if (total == rowWidth) {
                rows += 1;
                total = 0;
            } else if (total > rowWidth) {
                rows += 1;
                total = size;
            }
        }
        if (total + widthOfCurrentItem > rowWidth) {
            return rows + 1;
        }
        return rows;
    }

    /**
     * Returns the space already used on the item's row before it, or 0 when the item fills a row
     * alone or starts a new one. With sizes 1, 1, 2 and width 4, item 2 gets 2.
     */
    public int leadingRemainder(int leadingIndex, int rowWidth) {
        int widthOfCurrentItem = itemSize(leadingIndex);
        if (widthOfCurrentItem == rowWidth) {
            return 0;
        }
        int remainder = 0;
        for (int i = 0; i < leadingIndex; i++) {
            int size = itemSize(i);
            remainder += size;
            if (remainder == rowWidth) {
                remainder = 0;
            } else if (remainder > rowWidth) {
                remainder = size;
            }
        }
        if (widthOfCurrentItem + remainder <= rowWidth) {
            return remainder;
        }
        return 0;
    }

    public final Object index;

    public void clearCache() {
        ((SparseIntArray) this.itemSizeCache).clear();
    }

    public abstract String getTitle() throws ClientException, LightweightException;

    public WrapLayout() {
        itemSizeCache = new SparseIntArray();
        index = new SparseIntArray();
    }
}
