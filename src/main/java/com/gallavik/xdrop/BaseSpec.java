package com.gallavik.xdrop;

/**
 * Base of the pieces decoded from an expanded row barcode: each knows the bit position that
 * follows it.
 */
public abstract class BaseSpec {
    public final int newPosition;

    public BaseSpec(int newPosition) {
        this.newPosition = newPosition;
    }
}
