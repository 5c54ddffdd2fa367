/*
 * Maps a numeric type id to byte-array or int-array behaviour: array length, bytes per element,
 * pool name and allocation. Id 0 selects byte arrays and any other id selects int arrays.
 */
package com.gallavik.xdrop;

// Type-specific operations for each array type the pool supports.
public final class ArrayPoolType {
    public final int typeId;

    public ArrayPoolType(int typeId1) {
        typeId = typeId1;
    }

    /**
     * Casts by type id, so an element of the other array type throws ClassCastException.
     */
    public final int getLength(Object element) {

        switch (typeId) {
            case 0:
                return ((byte[]) element).length;
            default:
                return ((int[]) element).length;
        }

    }

    public final int getElementSize() {
        switch (typeId) {
            case 0:
                return 1;
            default:
                return 4;
        }
    }

    public final String getPoolName() {
        switch (typeId) {
            case 0:
                return "ByteArrayPool";
            default:
                return "IntegerArrayPool";
        }
    }

    public final Object allocate(int len) {

        switch (typeId) {
            case 0:
                return new byte[len];
            default:
                return new int[len];
        }

    }
}
