package com.gallavik.xdrop;

/**
 * No model loader is registered for a model and data class pair.
 */
public final class LoaderNotFoundException extends RuntimeException {
    public LoaderNotFoundException(String message) {
        super(message);
    }
}
