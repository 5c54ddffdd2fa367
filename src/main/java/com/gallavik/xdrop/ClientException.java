package com.gallavik.xdrop;

/**
 * Thrown when no barcode is found in the image (or row) being read.
 */
public final class ClientException extends OptionalTraceException {

    public static final ClientException INSTANCE = new ClientException();
    /** Same shared instance, under the name the detectors use. */
    public static final ClientException NOT_FOUND = INSTANCE;
    /** Same shared instance, thrown when a field has the wrong length. */
    public static final ClientException INVALID_LENGTH = INSTANCE;

    static {
        INSTANCE.setStackTrace(NO_TRACE);
    }

    private ClientException() {
    }

    public static ClientException getInstance() {
        return INSTANCE;
    }
}
