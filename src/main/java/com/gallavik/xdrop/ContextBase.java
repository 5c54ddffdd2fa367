/*
 * Abstract ApkUriProvider that only forwards its Context to the superclass.
 */
package com.gallavik.xdrop;

public abstract class ContextBase extends ApkUriProvider {
    public ContextBase(android.content.Context context) {
        super(context);
    }
}
