/*
 * Abstract base that only passes its key string to BaseEntry's constructor.
 */
package com.gallavik.xdrop;

public abstract class AbstractHelperBase extends BaseEntry {

    public AbstractHelperBase(String key) {
        super(key);
    }
}
