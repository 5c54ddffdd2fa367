package com.gallavik.xdrop;

/**
 * Thrown when a Data Matrix symbol's codewords or bit stream do not follow the format.
 */
public final class InvalidFormatException extends OptionalTraceException {

    private static final InvalidFormatException INSTANCE = new InvalidFormatException();

    static {
        INSTANCE.setStackTrace(NO_TRACE);
    }

    public InvalidFormatException() {
    }

    public static InvalidFormatException create() {
        return stackTraceEnabled ? new InvalidFormatException() : INSTANCE;
    }
}
