package com.gallavik.xdrop;

/**
 * Thrown when error correction cannot repair a block of codewords.
 */
public final class ChecksumMismatchException extends OptionalTraceException {

    private static final ChecksumMismatchException INSTANCE = new ChecksumMismatchException();

    static {
        INSTANCE.setStackTrace(NO_TRACE);
    }

    public ChecksumMismatchException() {
    }

    public static ChecksumMismatchException create() {
        return stackTraceEnabled ? new ChecksumMismatchException() : INSTANCE;
    }
}
