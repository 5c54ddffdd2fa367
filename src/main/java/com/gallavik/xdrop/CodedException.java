/*
 * Exception type that passes an integer code and a message straight to Download's constructor.
 */
package com.gallavik.xdrop;

public final class CodedException extends Download {
    public CodedException(final int i, final String s) {
        super(i, s);
    }
}
