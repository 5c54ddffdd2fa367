package com.gallavik.xdrop;

/** A stored or on-disk content entry could not be read into an item. */
public class ContentLoadException extends Exception {
    public ContentLoadException(String message) {
        super(message);
    }

    public ContentLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
