/*
 * Abstract base class that only passes its key string up to the MenuHelper constructor.
 */
package com.gallavik.xdrop;

public abstract class AbstractLoader extends MenuHelper {
    public AbstractLoader(String key) {
        super(key);
    }
}
