package com.gallavik.xdrop;

/**
 * A slot for the object a deferred job works on, read by JobRunner kind 4 and wrapped by
 * ErrorReporter kind 20.
 */
public final class ContentHolder {
    public Object target;

    public ContentHolder(Object target) {
        this.target = target;
    }
}
