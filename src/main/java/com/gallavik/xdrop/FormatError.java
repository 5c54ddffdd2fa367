package com.gallavik.xdrop;

/**
 * Thrown when a QR symbol was found but its format, version or content is invalid.
 */
public final class FormatError extends OptionalTraceException {

    private static final FormatError INSTANCE = new FormatError();

    static {
        INSTANCE.setStackTrace(NO_TRACE);
    }

    public FormatError() {
    }

    public FormatError(Throwable cause) {
        super(cause);
    }

    public static FormatError getInstance() {
        return stackTraceEnabled ? new FormatError() : INSTANCE;
    }
}
