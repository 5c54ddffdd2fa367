/*
 * Adapts a BufferSource to the InputStream API, with the int type chosen at construction deciding
 * how the source is read. Type 0 treats the source as a Buffer2 and reads straight from the bytes
 * it already holds. Every other type treats it as a RealBufferSource: each call first checks its
 * closed flag, then refills its buffer from the upstream source in 8192-byte requests whenever
 * that buffer is empty. Only the RealBufferSource path does anything on close.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.io.InputStream;

public final class BufferInputStream extends InputStream {

    public BufferInputStream(final BufferSource source, final int type) {
        this.type = type;
        this.source = source;
    }

    public final int type;
    public final BufferSource source;

    @Override
    public int available() throws IOException {
        switch (type) {
            case 0:
                // The size is capped at Integer.MAX_VALUE before being narrowed to int, so a very
                // large buffer reports the maximum instead of a wrapped value.
                return (int) Math.min(((Buffer2) source).size, Integer.MAX_VALUE);
            default: {
                final RealBufferSource _source = (RealBufferSource) source;
                // Once the source is closed, available() throws here, as read() and read(byte[],
                // int, int) do below.
                if (_source.closed) { throw new IOException("closed"); }
                return (int) Math.min(_source.buffer.size, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void close() throws IOException {
        switch (type) {
            case 0:
                // Closing a type 0 stream does nothing, so the Buffer2 can still be read through
                // other means.
                return;
            default:
                ((RealBufferSource) source).close();
                return;
        }
    }

    @Override
    public int read() throws IOException {
        switch (type) {
            case 0: {
                final Buffer2 _source = (Buffer2) source;
                // The 0xff mask keeps results in 0..255, so a data byte of 0xFF is never mistaken
                // for the -1 end-of-stream marker.
                return _source.size > 0 ? (_source.readByte() & 0xff) : -1;
            }
            default: {
                final RealBufferSource _source = (RealBufferSource) source;
                if (_source.closed) { throw new IOException("closed"); }
                // The upstream source is asked for more data only when the buffer is empty; a -1
                // from that refill is passed on as end of stream.
                return _source.buffer.size == 0 && _source.source.read2(_source.buffer, 8192L) == -1
                        ? -1 : (_source.buffer.readByte() & 0xff);
            }
        }
    }

    @Override
    public String toString() {
        switch (type) {
            case 0:
                return source + ".inputStream()";
            default:
                return source + ".inputStream()";
        }
    }

    @Override
    public int read(final byte[] bytes, final int offset, final int count) throws IOException {
        switch (type) {
            case 0: {
                return ((Buffer2) source).read(bytes, offset, count);
            }
            default: {
                final RealBufferSource _source = (RealBufferSource) source;
                if (_source.closed) { throw new IOException("closed"); }
                // The array bounds are checked before any refill, so a bad offset or count fails
                // without pulling data from upstream.
                Utils.checkOffsetAndCount(bytes.length, offset, count);
                // A refill that reads fewer bytes than count still returns data, because
                // buffer.read returns however much is buffered, up to count.
                return _source.buffer.size == 0 && _source.source.read2(
                        _source.buffer, 8192L) == -1 ? -1 :
                        _source.buffer.read(bytes, offset, count);
            }
        }
    }

}
