package com.gallavik.xdrop;

/**
 * Thrown when a row barcode was read but its check character does not match.
 */
public final class CheckDigitException extends OptionalTraceException {

    private static final CheckDigitException INSTANCE = new CheckDigitException();

    static {
        INSTANCE.setStackTrace(NO_TRACE);
    }

    public CheckDigitException() {
    }

    public static CheckDigitException getInstance() {
        return stackTraceEnabled ? new CheckDigitException() : INSTANCE;
    }
}
