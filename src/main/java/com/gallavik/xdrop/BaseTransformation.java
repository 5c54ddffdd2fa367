/*
 * Abstract AbstractLoader subtype whose constructor only passes its key to the parent.
 */
package com.gallavik.xdrop;

public abstract class BaseTransformation extends AbstractLoader {
    public BaseTransformation(String key) {
        super(key);
    }
}
