package com.gallavik.xdrop;

/**
 * Unchecked exception that wraps another throwable as its cause under a fixed message.
 */
public final class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(Throwable e) {
        super("Unexpected exception thrown by non-Glide code", e);
    }
}
