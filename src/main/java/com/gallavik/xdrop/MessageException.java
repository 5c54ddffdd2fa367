/*
 * An exception carrying just a message, passed unchanged to BaseException.
 */
package com.gallavik.xdrop;

public final class MessageException extends BaseException {
    public MessageException( final String msg ) {
        super( msg );
    }
}
