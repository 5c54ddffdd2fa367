/*
 * Immutable record pairing a key class and a value class with an action factory.
 */
package com.gallavik.xdrop;

public final class TypeBinding {
    public final Class keyType;
    public final Class valueType;
    public final ActionFactory factory;

    public TypeBinding(Class keyType, Class valueType, ActionFactory converter) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.factory = converter;
    }
}
