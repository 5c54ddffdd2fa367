package com.gallavik.xdrop;

import java.io.IOException;

/**
 * Thrown by the image header readers when the data ends before the header does.
 */
public final class EndOfDataException extends IOException {

    public EndOfDataException() {
        super("Unexpectedly reached end of a file");
    }
}
