/*
 * Stores a growable sequence of bits packed 32 per int, with bit i at position i % 32 of words[i /
 * 32]. append and appendBits grow the array through ensureCapacity and advance size. set, get, the
 * search methods and isRangeClear index words directly. reverse flips the order of the first size
 * bits in place, and clone gives the copy its own word array.
 */
package com.gallavik.xdrop;

import java.util.Arrays;

public final class BitVector implements Cloneable {
    /**
     * Logical bit count; words may hold more capacity than this.
     */
    public int size;
    public int[] words;

    public BitVector() {
        this.size = 0;
        this.words = new int[1];
    }

    public BitVector(int sizeInBits) {
        this.size = sizeInBits;
        // Rounds up to whole words, so 33 bits get 2 ints.
        this.words = new int[(sizeInBits + 31) / 32];
    }

    /**
     * Leaves both fields unset; used by clone(), which fills them in.
     */
    public BitVector(int ignoredSize, int ignoredWordCount) {
    }

    public void ensureCapacity(int size) {
        // words.length << 5 is the capacity in bits; the array grows to exactly the words needed,
        // so appending bit by bit reallocates at each 32-bit boundary.
        if (size > words.length << 5) {
            int[] newBits = new int[(size + 31) / 32];
            System.arraycopy(words, 0, newBits, 0, words.length);
            words = newBits;
        }
    }

    public void append(boolean bit) {
        ensureCapacity(size + 1);
        if (bit) {
            words[size / 32] |= 1 << (size & 0x1f);
        }
        ++size;
    }

    /**
     * Appends the low numBits of value, most significant first: value 5 with numBits 3 appends 1,
     * 0, 1.
     */
    public void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }
        ensureCapacity(size + numBits);
        for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
            append(((value >> (numBitsLeft - 1)) & 0x01) == 1);
        }
    }

    public Object clone() {
        int[] newBits = words.clone();
        BitVector copy = new BitVector(0, 0);
        copy.words = newBits;
        copy.size = size;
        return copy;
    }

    public boolean get(int i) {
        return (words[i / 32] & (1 << (i & 0x1f))) != 0;
    }

    public int nextSetBit(int from) {
        if (from >= size) {
            return size;
        }
        int bitsOffset = from / 32;
        int currentBits = words[bitsOffset];

        // Clears the bits below from in the first word. For from = 35, from & 31 = 3, so only bits
        // 3 to 31 of words[1] are searched.
        currentBits &= ~((1 << (from & 0x1f)) - 1);

        while (currentBits == 0) {
            if (++bitsOffset == words.length) {
                return size;
            }
            currentBits = words[bitsOffset];
        }

        int result = (bitsOffset * 32) + Integer.numberOfTrailingZeros(currentBits);
        // A hit in the spare bits past size is reported as size, the same value returned when no
        // bit is found.
        return result > size ? size : result;
    }

    public int nextClearBit(int from) {
        if (from >= size) {
            return size;
        }
        int bitsOffset = from / 32;
        // Inverts the words so that clear bits become set bits and the same scan applies. The
        // spare bits past size then read as clear, which is why the result is clamped.
        int currentBits = ~words[bitsOffset];

        currentBits &= ~((1 << (from & 0x1f)) - 1);

        while (currentBits == 0) {
            if (++bitsOffset == words.length) {
                return size;
            }
            currentBits = ~words[bitsOffset];
        }

        int result = (bitsOffset * 32) + Integer.numberOfTrailingZeros(currentBits);
        return result > size ? size : result;
    }

    public boolean equals(Object o) {
        if (!(o instanceof BitVector)) {
            return false;
        }
        BitVector other = (BitVector) o;
        return size == other.size && Arrays.equals(words, other.words);
    }

    public int sizeInBytes() {
        return (size + 7) / 8;
    }

    public boolean isRangeClear(int start, int end) {
        // end is exclusive, so end == size is allowed and an empty range is always clear.
        if (end < start || start < 0 || end > size) {
            throw new IllegalArgumentException();
        }
        if (end == start) {
            return true;
        }
        end--;
        int firstInt = start / 32;
        int lastInt = end / 32;
        for (int i = firstInt; i <= lastInt; i++) {
            int firstBit = i > firstInt ? 0 : start & 0x1f;
            int lastBit = i < lastInt ? 31 : end & 0x1f;
            // Mask covers bits firstBit through lastBit inclusive. For firstBit 3 and lastBit 5,
            // (2 << 5) - (1 << 3) = 64 - 8 = 56 = 0b111000. For lastBit 31, 2 << 31 wraps to 0,
            // and the subtraction still yields the correct high mask.
            int mask = (2 << lastBit) - (1 << firstBit);
            if ((words[i] & mask) != 0) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return size * 31 + Arrays.hashCode(words);
    }

    public void reverse() {
        int[] newBits = new int[words.length];
        // len is the index of the last word holding data; reversed word i lands in slot len - i.
        int len = (size - 1) / 32;
        int oldBitsLen = len + 1;
        for (int i = 0; i < oldBitsLen; i++) {
            // The value is widened to long and each swap masks with 32-bit constants, so sign
            // extension never leaks into the kept low 32 bits.
            long x = words[i];
            x = ((x >> 1) & 0x55555555L) | ((x & 0x55555555L) << 1);
            x = ((x >> 2) & 0x33333333L) | ((x & 0x33333333L) << 2);
            x = ((x >> 4) & 0x0f0f0f0fL) | ((x & 0x0f0f0f0fL) << 4);
            x = ((x >> 8) & 0x00ff00ffL) | ((x & 0x00ff00ffL) << 8);
            x = ((x >> 16) & 0x0000ffffL) | ((x & 0x0000ffffL) << 16);
            newBits[len - i] = (int) x;
        }
        // When size is not a multiple of 32, the reversed bits sit shifted up by the padding, so
        // every word is shifted down across word boundaries. For size 40 with 2 words and padding
        // 24, result bit 0 starts at bit 24 of newBits[0] and is moved down by 24, pulling 8 bits
        // in from newBits[1].
        if (size != (oldBitsLen * 32)) {
            final int numWordsOldWithoutLeftOver = oldBitsLen - 1;
            int currentInt = newBits[0] >>> ((oldBitsLen * 32) - size);
            for (int i = 1; i < oldBitsLen; i++) {
                int nextInt = newBits[i];
                currentInt |= nextInt << (32 - ((oldBitsLen * 32) - size));
                newBits[i - 1] = currentInt;
                currentInt = nextInt >>> ((oldBitsLen * 32) - size);
            }
            newBits[numWordsOldWithoutLeftOver] = currentInt;
        }
        words = newBits;
    }

    public void set(int i) {
        words[i / 32] |= 1 << (i & 0x1f);
    }

    public String toString() {
        // Sized for one character per bit plus one space per 8 bits.
        StringBuilder result = new StringBuilder(size / 8 + size + 1);
        for (int i = 0; i < size; i++) {
            // A space precedes every group of 8, so the output begins with a space: " X......."
            // for an 8-bit vector with only bit 0 set.
            if ((i & 0x07) == 0) {
                result.append(' ');
            }
            result.append(get(i) ? 'X' : '.');
        }
        return result.toString();
    }
}
