/*
 * Four error-correction levels, each with a two-bit code; FOR_BITS[bits] maps a code back to its
 * level.
 */
package com.gallavik.xdrop;

public enum ErrorCorrectionLevel {
    L(1),
    M(0),
    Q(3),
    H(2);

    public static final ErrorCorrectionLevel[] FOR_BITS = {M, L, H, Q};

    public final int bits;

    private ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

}
