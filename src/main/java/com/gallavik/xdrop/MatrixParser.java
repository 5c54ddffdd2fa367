/*
 * Checks the symbol and builds three matrices before any codeword is read. The constructor picks
 * the SymbolVersion and copies every data region, without its borders, into mappingBitMatrix.
 * readMappingMatrix starts empty at the same size. readUtah builds a byte from eight readModule
 * calls, and each call marks its module in readMappingMatrix, which therefore records every module
 * consumed so far.
 */
package com.gallavik.xdrop;

/**
 * Reads a sampled Data Matrix symbol: finds its version from the size, strips the alignment
 * borders of every data region into one mapping matrix, and reads modules of it while recording
 * which ones were read.
 */
public final class MatrixParser {
    public final Object version;
    public final Object mappingBitMatrix;
    public final Object readMappingMatrix;

    public MatrixParser(BitMatrix bits) throws InvalidFormatException {
        int dimension = bits.height;
        // Heights below 8, above 144 or odd are rejected; only the height is checked here, and the
        // width goes unchecked to forDimensions.
        if (dimension < 8 || dimension > 144 || (dimension & 1) != 0) {
            throw InvalidFormatException.create();
        }
        SymbolVersion symbolVersion = SymbolVersion.forDimensions(bits.height, bits.width);
        this.version = symbolVersion;
        BitMatrix mapping = extractDataRegion(bits, symbolVersion);
        this.mappingBitMatrix = mapping;
        this.readMappingMatrix = new BitMatrix(mapping.width, mapping.height);
    }

    private static BitMatrix extractDataRegion(BitMatrix bits, SymbolVersion version) {
        int dataRegionSizeRows = version.dataRegionSizeRows;
        int dataRegionSizeColumns = version.dataRegionSizeColumns;
        // Each region has a one-module border on each side, hence the + 2: with 32 symbol rows and
        // 14-row regions, 32 / 16 gives 2 region rows and a 28-row mapping matrix.
        int numDataRegionsRow = version.symbolSizeRows / (dataRegionSizeRows + 2);
        int numDataRegionsColumn = version.symbolSizeColumns / (dataRegionSizeColumns + 2);
        int sizeDataRegionRow = numDataRegionsRow * dataRegionSizeRows;
        int sizeDataRegionColumn = numDataRegionsColumn * dataRegionSizeColumns;
        BitMatrix result = new BitMatrix(sizeDataRegionColumn, sizeDataRegionRow);
        for (int regionRow = 0; regionRow < numDataRegionsRow; regionRow++) {
            int regionRowOffset = regionRow * dataRegionSizeRows;
            for (int regionColumn = 0; regionColumn < numDataRegionsColumn; regionColumn++) {
                int regionColumnOffset = regionColumn * dataRegionSizeColumns;
                for (int i = 0; i < dataRegionSizeRows; i++) {
                    // The + 1 skips the region's top border: in region row 1 of that example,
                    // mapping row 14 + i is read from symbol row 17 + i.
                    int readRow = regionRow * (dataRegionSizeRows + 2) + 1 + i;
                    int writeRow = regionRowOffset + i;
                    for (int j = 0; j < dataRegionSizeColumns; j++) {
                        int readColumn = regionColumn * (dataRegionSizeColumns + 2) + 1 + j;
                        if (bits.get(readColumn, readRow)) {
                            result.set(regionColumnOffset + j, writeRow);
                        }
                    }
                }
            }
        }
        return result;
    }

    /** Reads one module, wrapping positions that fall off an edge as the placement rules say. */
    public boolean readModule(int row, int column, int numRows, int numColumns) {
        // A row above the top wraps to the bottom and shifts the column: with 10 rows, row -1
        // becomes 9 and the column moves by 4 - (14 & 7) = -2.
        if (row < 0) {
            row += numRows;
            column += 4 - ((numRows + 4) & 7);
        }
        if (column < 0) {
            column += numColumns;
            row += 4 - ((numColumns + 4) & 7);
        }
        // Rows past the bottom wrap to the top; a column past the right edge is left as it is.
        if (row >= numRows) {
            row -= numRows;
        }
        ((BitMatrix) readMappingMatrix).set(column, row);
        return ((BitMatrix) mappingBitMatrix).get(column, row);
    }

    /** Reads the eight modules of the standard "utah" codeword shape ending at (row, column). */
    public int readUtah(int row, int column, int numRows, int numColumns) {
        int currentByte = 0;
        // The first module read becomes the most significant of the eight bits.
        currentByte = (currentByte << 1) | (readModule(row - 2, column - 2, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (readModule(row - 2, column - 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (readModule(row - 1, column - 2, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (readModule(row - 1, column - 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (readModule(row - 1, column, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (readModule(row, column - 2, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (readModule(row, column - 1, numRows, numColumns) ? 1 : 0);
        currentByte = (currentByte << 1) | (readModule(row, column, numRows, numColumns) ? 1 : 0);
        return currentByte;
    }
}
