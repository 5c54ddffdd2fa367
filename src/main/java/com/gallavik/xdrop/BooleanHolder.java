/*
 * A mutable holder for one boolean, which callers can share by reference.
 */
package com.gallavik.xdrop;

public final class BooleanHolder {
    public boolean enabled;
}
