package com.gallavik.xdrop;

/**
 * Base of the barcode reading failures. Readers throw these for every frame that holds no
 * readable code, so by default they carry no stack trace and shared instances are used.
 */
public abstract class OptionalTraceException extends Exception {

    /** The empty trace given to shared instances. */
    public static final StackTraceElement[] NO_TRACE = new StackTraceElement[0];

    /** When true, getInstance-style factories build fresh exceptions with a real trace. */
    public static boolean stackTraceEnabled = false;

    public OptionalTraceException() {
    }

    public OptionalTraceException(Throwable cause) {
        super(cause);
    }

    /** Skips filling the trace unless traces are enabled. */
    @Override
    public final synchronized Throwable fillInStackTrace() {
        return stackTraceEnabled ? super.fillInStackTrace() : this;
    }
}
