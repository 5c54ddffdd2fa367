package com.gallavik.xdrop;

/**
 * Shared holder class. As a Data Matrix block layout (the two constructors below) intValue is the
 * error correction codewords per block and value the TypedPoint[] block groups (x blocks of y
 * data codewords each).
 */
public class BasePool {
    public int intValue;
    public Object value;

    public BasePool(int ecCodewords, TypedPoint... blockGroups) {
        this.intValue = ecCodewords;
        this.value = blockGroups;
    }
}
