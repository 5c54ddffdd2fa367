package com.gallavik.xdrop;

/**
 * A run of error correction blocks that all hold the same number of data codewords.
 */
public final class BlockGroup {
    public final int count;
    public final int dataCodewords;

    public BlockGroup(int count, int dataCodewords) {
        this.count = count;
        this.dataCodewords = dataCodewords;
    }
}
