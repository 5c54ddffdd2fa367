/*
 * Abstract entry type that passes its owner, key and name unchanged to EntryBase and adds nothing
 * of its own.
 */
package com.gallavik.xdrop;

public abstract class AbstractNamedEntry extends EntryBase {
    public AbstractNamedEntry(Object owner, String key, String name) {
        super(owner, key, name);
    }
}
