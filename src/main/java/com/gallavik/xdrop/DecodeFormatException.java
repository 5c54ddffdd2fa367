package com.gallavik.xdrop;

/**
 * Thrown when the data of an expanded row barcode cannot be turned into element strings.
 */
public final class DecodeFormatException extends OptionalTraceException {

    private static final DecodeFormatException INSTANCE = new DecodeFormatException();

    static {
        INSTANCE.setStackTrace(NO_TRACE);
    }

    public DecodeFormatException() {
    }

    public static DecodeFormatException getInstance() {
        return stackTraceEnabled ? new DecodeFormatException() : INSTANCE;
    }
}
