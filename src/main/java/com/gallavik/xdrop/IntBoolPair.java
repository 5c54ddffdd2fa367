/*
 * An immutable pair of an int code and a boolean flag, both set once in the constructor.
 */
package com.gallavik.xdrop;

public final class IntBoolPair {
    public final int code;
    public final boolean enabled;

    public IntBoolPair(int code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;
    }
}
