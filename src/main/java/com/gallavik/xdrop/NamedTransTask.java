package com.gallavik.xdrop;

/**
 * PathNode subclass that only passes its directory and name to the superclass.
 */
public final class NamedTransTask extends PathNode {
    public NamedTransTask(ResourceDirectory directory, String name) {
        super(directory, name);
    }
}
