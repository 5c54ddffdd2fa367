/*
 * Streams the payload of an HTTP/2 header block that continues across CONTINUATION frames, parsing
 * each next frame header itself when the current payload runs out. left counts unread payload
 * bytes, padding is skipped after them, and flags decides whether another frame follows. With
 * every field at zero, the first read parses a frame header at once.
 */
package com.gallavik.xdrop;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class ContinuationFrameSource implements ReadSource {
    public byte flags;
    public int left;
    public int length;
    public short padding;
    public final BufferSource source;
    public int streamId;

    public ContinuationFrameSource(BufferSource source) {
        this.source = source;
    }

    @Override
    public final void close() {
    }

    @Override
    public final IoTimeout timeout() {
        return this.source.timeout();
    }

    @Override
    public final long read(Buffer2 buffer, long j) {
        while (true) {
            int i = this.left;
            if (i != 0) {
                // Capped at left so that one read never crosses into the next frame header.
                long p = this.source.read(buffer, Math.min(j, i));
                if (p == -1) {
                    return -1L;
                }
                this.left -= (int) p;
                return p;
            }
            this.source.skip(this.padding);
            this.padding = (short) 0;
            // Bit 0x4 is END_HEADERS, meaning the block is complete.
            if ((this.flags & 4) != 0) {
                return -1L;
            }
            // The previous stream id is saved before the field is overwritten below, so the next
            // frame can be checked against it.
            int i2 = this.streamId;
            BufferSource bufferSource = this.source;
            int z = Http2FrameReader.readMedium(bufferSource);
            this.left = z;
            this.length = z;
            byte readByte = (byte) (bufferSource.readByte() & 255);
            this.flags = (byte) (bufferSource.readByte() & 255);
            Logger logger = Http2FrameReader.LOGGER;
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(Http2Frames.frameLog(true, this.streamId, this.length, readByte, this.flags));
            }
            int readInt = bufferSource.readInt() & Integer.MAX_VALUE;
            this.streamId = readInt;
            if (readByte == 9) {
                if (readInt != i2) {
                    Http2Frames.fail("TYPE_CONTINUATION streamId changed");
                    throw null;
                }
            } else {
                Http2Frames.fail("%s != TYPE_CONTINUATION", readByte);
                throw null;
            }
        }
    }
}
