package com.gallavik.xdrop;

/**
 * A request body held in memory: length bytes of bytes starting at offset, sent with contentType.
 */
public final class ByteBufferCursor {
    public final String contentType;
    public final byte[] bytes;
    public final int offset;
    public final int length;

    public ByteBufferCursor(String contentType, byte[] bytes, int offset, int length) {
        Utils.checkOffsetAndCount(bytes.length, offset, length);
        this.contentType = contentType;
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }
}
