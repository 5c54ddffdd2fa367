package com.gallavik.xdrop;

/**
 * The eight QR data masks. Mask m flips module (row i, column j) when isMasked(m, i, j).
 */
public final class MaskUtil {

    private MaskUtil() {
    }

    /** The mask numbers 0 to count - 1, indexed by the format information's mask index. */
    public static int[] range(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i;
        }
        return values;
    }

    public static boolean isMasked(int mask, int i, int j) {
        switch (mask) {
            case 0:
                return ((i + j) & 1) == 0;
            case 1:
                return (i & 1) == 0;
            case 2:
                return j % 3 == 0;
            case 3:
                return (i + j) % 3 == 0;
            case 4:
                return (((i / 2) + (j / 3)) & 1) == 0;
            case 5:
                return (i * j) % 6 == 0;
            case 6:
                return ((i * j) % 6) < 3;
            case 7:
                return ((i + j + ((i * j) % 3)) & 1) == 0;
            default:
                throw new IllegalArgumentException("Bad mask: " + mask);
        }
    }
}
