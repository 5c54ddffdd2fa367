package com.gallavik.xdrop;

/**
 * One error correction block: its data codewords followed by its EC codewords.
 */
public final class CodewordBlock {
    public final byte[] codewords;
    public final int numDataCodewords;

    public CodewordBlock(byte[] codewords, int numDataCodewords) {
        this.codewords = codewords;
        this.numDataCodewords = numDataCodewords;
    }
}
