/*
 * A checked exception that carries only a message, with no cause.
 */
package com.gallavik.xdrop;

public final class ErrorException extends Exception {
    public ErrorException(String msg) {
        super(msg);
    }
}
