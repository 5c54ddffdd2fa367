package com.gallavik.xdrop;

/**
 * A content source could not list or resolve what was asked (bad path, unreadable store).
 * code is the source's reason code (0 for a bad path).
 */
public class ContentException extends Exception {
    public final int code;

    public ContentException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ContentException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
