package com.gallavik.xdrop;

/**
 * How a symbol's codewords split into blocks: the EC codewords per block and the block groups.
 */
public final class BlockLayout {
    public final int ecCodewords;
    public final BlockGroup[] groups;

    public BlockLayout(int ecCodewords, BlockGroup... groups) {
        this.ecCodewords = ecCodewords;
        this.groups = groups;
    }

    public int numBlocks() {
        int total = 0;
        for (BlockGroup group : groups) {
            total += group.count;
        }
        return total;
    }

    public int totalEcCodewords() {
        return ecCodewords * numBlocks();
    }

    public int totalDataCodewords() {
        int total = 0;
        for (BlockGroup group : groups) {
            total += group.count * group.dataCodewords;
        }
        return total;
    }
}
