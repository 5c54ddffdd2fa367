/*
 * A growable bit set stored as a chain of 64-bit blocks: bit i sits in block i/64 at position
 * i%64, reached by recursing into next with i-64. Besides reading and writing single bits, it
 * counts set bits below an index and can insert or remove a bit, shifting all later bits by one
 * across the blocks. setBit, get, insert and remove append blocks as needed, while clearBit and
 * countBitsBefore stop at the chain's end.
 */
package com.gallavik.xdrop;

public class RankedBitSet {
    public final int kind ;
    public long bits ;
    public Object next ;

    /**
     * Clearing past the last block is a no-op, since a missing block holds no set bits.
     */
    public void clearBit(int i) {
        if (i >= 64) {
            RankedBitSet next2 = (RankedBitSet) this.next;
            if (next2 != null) {
                next2.clearBit(i - 64);
                return;
            }
            return;
        }
        this.bits &= ~(1L << i);
    }
    
    public void setBit(int i) {
        if (i < 64) {
            this.bits |= 1L << i;
            return;
        }
        ensureNext();
        ((RankedBitSet) this.next).setBit(i - 64);
    }

    /**
     * Counts set bits below i across the chain, for example bits 0b1011 with i 2 give 2. i of 64
     * is handled separately because Java masks long shift counts to six bits, so 1L << 64 equals 1
     * and the mask would be empty.
     */
    public int countBitsBefore(int i) {
        RankedBitSet next2 = (RankedBitSet) this.next;
        if (next2 != null) {
            if (i == 64) {
                return Long.bitCount(this.bits);
            }
            if (i < 64) {
                return Long.bitCount(this.bits & ((1L << i) - 1));
            }
            return next2.countBitsBefore(i - 64) + Long.bitCount(this.bits);
        } else if (i >= 64) {
            return Long.bitCount(this.bits);
        } else {
            return Long.bitCount(this.bits & ((1L << i) - 1));
        }
    }

    public void ensureNext() {
        if (((RankedBitSet) this.next) == null) {
            this.next = new RankedBitSet();
        }
    }

    public boolean get(int i) {
        if (i < 64) {
            if ((this.bits & (1L << i)) != 0) {
                return true;
            }
            return false;
        }
        // Reading past the chain's end appends an empty block, so get can grow the chain.
        ensureNext();
        return ((RankedBitSet) this.next).get(i - 64);
    }

    public void insert(int i, boolean value) {
        if (i >= 64) {
            ensureNext();
            ((RankedBitSet) this.next).insert(i - 64, value);
            return;
        }
        // Bits at i and above move up one place, for example bits 0b101 with insert(1, true): the
        // high part 0b100 becomes 0b1000, the low 0b1 stays, and setting bit 1 gives 0b1011.
        long current = this.bits;
        // the top bit is shifted out and carried into the next block
        boolean carry = (Long.MIN_VALUE & current) != 0;
        long lowMask = (1L << i) - 1;
        this.bits = ((current & ~lowMask) << 1) | (current & lowMask);
        if (value) {
            setBit(i);
        } else {
            clearBit(i);
        }
        // The carried bit goes in at position 0 of the next block, which shifts that block too.
        if (carry || ((RankedBitSet) this.next) != null) {
            ensureNext();
            ((RankedBitSet) this.next).insert(0, carry);
        }
    }

    public boolean remove(int i) {
        if (i >= 64) {
            ensureNext();
            return ((RankedBitSet) this.next).remove(i - 64);
        }
        long mask = 1L << i;
        boolean wasSet = (this.bits & mask) != 0;
        // Bit i is cleared before the upper bits shift down, for example bits 0b1011 with
        // remove(1) give 0b1001 and then 0b101.
        this.bits = (this.bits ^ mask) & this.bits;
        long lowMask = mask - 1;
        // Bit i is already zero, so rotating the upper part right by one brings a zero into
        // position 63.
        this.bits = (this.bits & lowMask) | Long.rotateRight(this.bits & (lowMask ^ -1), 1);
        // The next block's bit 0 moves into position 63 and is removed there, shifting every later
        // block down by one.
        if ((RankedBitSet)this.next != null) {
            if (((RankedBitSet)this.next).get(0)) {
                this.setBit(63);
            }
            ((RankedBitSet)this.next).remove(0);
        }
        return wasSet;
    }

    @Override 
    public String toString() {
        // Only kind 0 prints bits, higher blocks first and joined by xx, with each block's leading
        // zeros dropped.
        switch (this.kind) {
            default:
                return super.toString();
            case 0:
                if (((RankedBitSet) this.next) == null) {
                    return Long.toBinaryString(this.bits);
                }
                return this.next.toString() + "xx" + Long.toBinaryString(this.bits);
        }
    }

    public RankedBitSet() { 
        kind =  0;
    }
    /**
     * Sets kind 1, so toString falls back to Object's form, and stores source in next.
     */
    public RankedBitSet(FileSource source, long bits2) { 
        kind =  1; 
        bits = bits2 ;
        next = source;
    }

    /**
     * Zeroes every block but keeps the chain's length.
     */
    public void clear() {
        this.bits = 0;
        RankedBitSet next2 = (RankedBitSet) this.next;
        if (next2 != null) {
            next2.clear();
        }
    }
}
