/*
 * Abstract BaseTransformation subtype that only passes its key upward.
 */
package com.gallavik.xdrop;

public abstract class BaseEntry extends BaseTransformation {
    public BaseEntry(String key) {
        super(key);
    }
}
