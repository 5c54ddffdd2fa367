/*
 * A mutable pair of a name and a boolean flag. The no-argument constructor leaves the name null
 * and the flag false.
 */
package com.gallavik.xdrop;

public final class NamedFlag {
    public String name;
    public boolean flag;

    public NamedFlag(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }

    public NamedFlag() {
    }
}
