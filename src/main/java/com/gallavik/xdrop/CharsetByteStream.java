/*
 * Byte buffer whose text form is decoded with the charset of the owning LineReader, turning
 * collected line bytes into a string without a trailing CR.
 */
package com.gallavik.xdrop;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class CharsetByteStream extends ByteArrayOutputStream {
    public final LineReader charsetOwner;

    public CharsetByteStream(LineReader lineReader, int n) {
        super(n);
        this.charsetOwner = lineReader;
    }

    // Decodes the buffer, dropping a trailing carriage return.
    @Override
    public final String toString() {
        int n = this.count;
        // Byte 13 is '\r'. For the bytes "ab\r", count 3 becomes length 2, giving "ab".
        int n2 = n > 0 && this.buf[n - 1] == 13 ? n - 1 : n;
        try {
            String string = new String(this.buf, 0, n2, this.charsetOwner.charset.name());
            return string;
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new AssertionError((Object)unsupportedEncodingException);
        }
    }
}
