package com.gallavik.xdrop;

/** An entry with the object it belongs to, its key and its display name. */
public abstract class EntryBase {
    public final Object owner;
    public final String key;
    public final String name;

    public EntryBase(Object owner, String key, String name) {
        this.owner = owner;
        this.key = key;
        this.name = name;
    }

    @Override
    public String toString() {
        return name != null ? name : key;
    }
}
