package com.gallavik.xdrop;

/**
 * A Data Matrix version as the decoder reads it, taken from the size table in {@link QrVersion}:
 * symbol and data region sizes, codeword total and block layout.
 */
public final class SymbolVersion {
    public final int versionNumber;
    public final int symbolSizeRows;
    public final int symbolSizeColumns;
    public final int dataRegionSizeRows;
    public final int dataRegionSizeColumns;
    public final int totalCodewords;
    public final BlockLayout layout;

    public SymbolVersion(QrVersion entry) {
        this.versionNumber = entry.version;
        this.symbolSizeRows = entry.widthModules;
        this.symbolSizeColumns = entry.heightModules;
        this.dataRegionSizeRows = entry.dataWidth;
        this.dataRegionSizeColumns = entry.dataHeight;
        this.totalCodewords = entry.totalCodewords;
        TypedPoint[] blocks = (TypedPoint[]) entry.ecConfig.value;
        BlockGroup[] groups = new BlockGroup[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            // x is the block count and y the data codewords per block
            groups[i] = new BlockGroup(blocks[i].x, blocks[i].y);
        }
        this.layout = new BlockLayout(entry.ecConfig.intValue, groups);
    }

    /** The version of a symbol with that many rows and columns of modules. */
    public static SymbolVersion forDimensions(int numRows, int numColumns) throws InvalidFormatException {
        if ((numRows & 1) != 0 || (numColumns & 1) != 0) {
            throw InvalidFormatException.create();
        }
        for (QrVersion entry : QrVersion.VERSIONS) {
            if (entry.widthModules == numRows && entry.heightModules == numColumns) {
                return new SymbolVersion(entry);
            }
        }
        throw InvalidFormatException.create();
    }

    @Override
    public String toString() {
        return String.valueOf(versionNumber);
    }
}
