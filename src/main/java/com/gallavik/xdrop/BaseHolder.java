/*
 * Abstract subclass that only forwards its string key to AbstractHelperBase.
 */
package com.gallavik.xdrop;

public abstract class BaseHolder extends AbstractHelperBase {
    public BaseHolder(String key) {
        super(key);
    }
}
