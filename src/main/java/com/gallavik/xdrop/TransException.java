package com.gallavik.xdrop;

/**
 * Checked exception adding no state; built empty, with a message, or around a cause.
 */
public final class TransException extends Exception {

    public TransException() {
    }

    public TransException(String msg) {
        super(msg);
    }

    public TransException(Throwable e) {
        super(e);
    }
}
