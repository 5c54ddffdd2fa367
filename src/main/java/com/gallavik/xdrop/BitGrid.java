/*
 * Stores a width by height grid of bits in a flat int array, with each row starting on a fresh int
 * so rows never share a word. Every accessor maps (x, y) to word y * rowSize + x / 32 and bit x &
 * 31, and setRegion and toString are built on set and get.
 */
package com.gallavik.xdrop;

/**
 * A two-dimensional array of bits, one per module or pixel; x is the column and y the row. Rows are
 * packed 32 bits to an int.
 */
public class BitGrid {
    public final int width;
    public final int height;
    /**
     * Ints per row, rounded up: width 33 gives (33 + 31) / 32 = 2, leaving bits 33 to 63 of each
     * row unused.
     */
    public final int rowSize;
    public final int[] bits;

    public BitGrid(int dimension) {
        this(dimension, dimension);
    }

    public BitGrid(int width, int height) {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("Both dimensions must be greater than 0");
        }
        this.width = width;
        this.height = height;
        this.rowSize = (width + 31) / 32;
        this.bits = new int[rowSize * height];
    }

    public final boolean get(int x, int y) {
        // Example with rowSize 2: (40, 1) reads word 2 + 1 = 3, bit 40 & 31 = 8.
        int offset = y * rowSize + (x / 32);
        return ((bits[offset] >>> (x & 31)) & 1) != 0;
    }

    public final void set(int x, int y) {
        bits[y * rowSize + (x / 32)] |= 1 << (x & 31);
    }

    public final void unset(int x, int y) {
        bits[y * rowSize + (x / 32)] &= ~(1 << (x & 31));
    }

    public final void flip(int x, int y) {
        bits[y * rowSize + (x / 32)] ^= 1 << (x & 31);
    }

    public final void clear() {
        java.util.Arrays.fill(bits, 0);
    }

    /** Sets every bit of the width by height rectangle whose top-left corner is (left, top). */
    public final void setRegion(int left, int top, int width, int height) {
        if (top < 0 || left < 0) {
            throw new IllegalArgumentException("Left and top must be nonnegative");
        }
        if (height < 1 || width < 1) {
            throw new IllegalArgumentException("Height and width must be at least 1");
        }
        // right and bottom are exclusive, so a region that reaches the last column or row still
        // passes the bounds check.
        int right = left + width;
        int bottom = top + height;
        if (bottom > this.height || right > this.width) {
            throw new IllegalArgumentException("The region must fit inside the matrix");
        }
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                set(x, y);
            }
        }
    }

    @Override
    public String toString() {
        // Each cell prints two characters and each row adds a newline, which this capacity covers.
        StringBuilder result = new StringBuilder(height * (width + 1) * 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                result.append(get(x, y) ? "X " : "  ");
            }
            result.append('\n');
        }
        return result.toString();
    }
}
