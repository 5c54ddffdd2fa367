/*
 * Immutable holder of a name, a path and an int of flags.
 */
package com.gallavik.xdrop;

public final class LabeledValue {

    public final String name;

    public final int flags;

    public final String path;

    public LabeledValue(String name, String path, int flags) {
        this.name = name;
        this.flags = flags;
        this.path = path;
    }
}
