/*
 * Implements a byte queue over a circular list of segments. Writes fill the tail segment through
 * writableSegment and add segments as needed. Reads take bytes from head and call
 * releaseHeadIfEmpty, so a fully read head is dropped. Every read and write updates size together
 * with the segments' pos and limit. Moving data between two buffers relinks whole segments where
 * it can instead of copying them.
 */
package com.gallavik.xdrop;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * In-memory byte queue over segments: writes append at the tail, reads consume from the head.
 * It is both source and sink, never blocks, and its timeout is NONE.
 */
public final class Buffer2 extends Buffer implements BufferSource, BufferedSink {

    @Override
    public Buffer2 buffer() {
        return this;
    }

    @Override
    public boolean exhausted() {
        return size == 0;
    }

    @Override
    public void require(long byteCount) {
        // Throws EOFException unchecked through sneakyThrow, so the method needs no throws clause.
        if (size < byteCount) throw Utils.<RuntimeException>sneakyThrow(new EOFException());
    }

    @Override
    public long bufferedBytes() {
        return size;
    }

    @Override
    public InputStream inputStream() {
        return new BufferInputStream(this, 0);
    }

    @Override
    public byte readByte() {
        require(1);
        Segment segment = head;
        byte b = segment.data[segment.pos++];
        size -= 1;
        // Drops the head segment when this byte was its last, so head keeps pointing at readable
        // data.
        releaseHeadIfEmpty();
        return b;
    }

    @Override
    public short readShort() {
        require(2);
        // Big-endian: the first byte read is the high byte, and Java's left-to-right operand
        // evaluation fixes which readByte runs first.
        return (short) (((readByte() & 0xff) << 8) | (readByte() & 0xff));
    }

    @Override
    public int readInt() {
        require(4);
        return ((readByte() & 0xff) << 24) | ((readByte() & 0xff) << 16)
                | ((readByte() & 0xff) << 8) | (readByte() & 0xff);
    }

    public byte[] readByteArray(long byteCount) throws EOFException {
        // Checks byteCount against the buffered size before the array is allocated.
        Utils.checkOffsetAndCount(size, 0, byteCount);
        if (byteCount > Integer.MAX_VALUE) throw new IllegalArgumentException("byteCount > Integer.MAX_VALUE: " + byteCount);
        byte[] result = new byte[(int) byteCount];
        int offset = 0;
        while (offset < result.length) {
            // read copies from one segment at a time, so several rounds are needed when the bytes
            // span segments.
            int read = read(result, offset, result.length - offset);
            if (read == -1) throw new EOFException();
            offset += read;
        }
        return result;
    }

    @Override
    public ByteString readByteString(long byteCount) {
        try {
            return new ByteString(readByteArray(byteCount));
        } catch (EOFException e) {
            // Rethrown unchecked so the method needs no throws clause.
            throw Utils.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public String readUtf8(long byteCount) {
        try {
            return new String(readByteArray(byteCount), Utils.CHARSET);
        } catch (EOFException e) {
            throw Utils.<RuntimeException>sneakyThrow(e);
        }
    }

    /** Reads up to the next "\n" or "\r\n" (dropped), or to the end; null when empty. */
    @Override
    public String readUtf8Line() {
        // Without a newline, the rest of the buffer counts as the final line; an empty buffer
        // returns null to mark the end.
        long newline = indexOf((byte) '\n');
        if (newline == -1) {
            return size != 0 ? readUtf8(size) : null;
        }
        return readLine(newline);
    }

    /** Reads the line ending at the newline at index newline, dropping "\r\n" or "\n". */
    public String readLine(long newline) {
        // Example: for "ab\r\n", newline is 3 and byte 2 is '\r', so "ab" is read and both
        // terminator bytes are skipped.
        if (newline > 0 && getByte(newline - 1) == '\r') {
            String line = readUtf8(newline - 1);
            skip(2);
            return line;
        }
        String line = readUtf8(newline);
        skip(1);
        return line;
    }

    public byte getByte(long pos) {
        Utils.checkOffsetAndCount(size, pos, 1);
        Segment s = head;
        // Walks the segments, subtracting each one's readable length until pos falls inside one;
        // with segments of 5 and 8 bytes, pos 7 lands at index 2 of the second.
        while (pos >= s.limit - s.pos) {
            pos -= s.limit - s.pos;
            s = s.next;
        }
        return s.data[(int) (s.pos + pos)];
    }

    /** Index of the first b, or -1. */
    public long indexOf(byte b) {
        Segment s = head;
        if (s == null) return -1;
        long offset = 0;
        do {
            for (int i = s.pos; i < s.limit; i++) {
                // The result counts from the buffer's first unread byte, not from the start of the
                // segment array.
                if (s.data[i] == b) return offset + i - s.pos;
            }
            offset += s.limit - s.pos;
            s = s.next;
        } while (s != head);
        return -1;
    }

    @Override
    public void skip(long byteCount) {
        while (byteCount > 0) {
            if (head == null) throw Utils.<RuntimeException>sneakyThrow(new EOFException());
            // Skips at most the rest of the head segment per round, so releaseHeadIfEmpty can drop
            // that segment before the next round.
            int toSkip = (int) Math.min(byteCount, head.limit - head.pos);
            size -= toSkip;
            byteCount -= toSkip;
            head.pos += toSkip;
            releaseHeadIfEmpty();
        }
    }

    public int read(byte[] sink, int offset, int byteCount) {
        Utils.checkOffsetAndCount(sink.length, offset, byteCount);
        Segment s = head;
        if (s == null) return -1;
        // Copies only from the head segment, so the result may be fewer than byteCount even when
        // more bytes are buffered.
        int toCopy = Math.min(byteCount, s.limit - s.pos);
        System.arraycopy(s.data, s.pos, sink, offset, toCopy);
        s.pos += toCopy;
        size -= toCopy;
        releaseHeadIfEmpty();
        return toCopy;
    }

    @Override
    public int read(ByteBuffer sink) {
        Segment s = head;
        if (s == null) return -1;
        // Limited both by the ByteBuffer's remaining space and by the head segment.
        int toCopy = Math.min(sink.remaining(), s.limit - s.pos);
        sink.put(s.data, s.pos, toCopy);
        s.pos += toCopy;
        size -= toCopy;
        releaseHeadIfEmpty();
        return toCopy;
    }

    /** Moves up to byteCount bytes into sink; -1 when this buffer is empty. */
    @Override
    public long read2(Buffer2 sink, long byteCount) {
        if (sink == null) throw new IllegalArgumentException("sink == null");
        if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        // An empty source reports -1 rather than 0, so callers can tell the end of data from a
        // zero-byte request.
        if (size == 0) return -1L;
        // Clamps to what is buffered, so asking for more than size moves everything.
        if (byteCount > size) byteCount = size;
        sink.write(this, byteCount);
        return byteCount;
    }

    /** Moves byteCount bytes from the head of source to the tail of this buffer. */
    @Override
    public void write(Buffer2 source, long byteCount) {
        if (source == null) throw new IllegalArgumentException("source == null");
        // Moving a buffer into itself would relink segments within one list, so it is refused.
        if (source == this) throw new IllegalArgumentException("source == this");
        Utils.checkOffsetAndCount(source.size, 0, byteCount);
        while (byteCount > 0) {
            Segment s = source.head;
            int inSegment = s.limit - s.pos;
            if (byteCount >= inSegment) {
                // A whole segment changes lists without copying.
                source.head = s.pop();
                if (head == null) {
                    head = s;
                    s.next = s.prev = s;
                } else {
                    head.prev.push(s);
                }
                source.size -= inSegment;
                size += inSegment;
                byteCount -= inSegment;
            } else {
                // Fewer bytes than the head segment holds are copied into the tail, in two rounds
                // if the tail fills up; the source head keeps its remaining bytes.
                int toCopy = (int) byteCount;
                Segment tail = writableSegment(1);
                int n = Math.min(toCopy, 8192 - tail.limit);
                System.arraycopy(s.data, s.pos, tail.data, tail.limit, n);
                tail.limit += n;
                s.pos += n;
                source.size -= n;
                size += n;
                byteCount -= n;
            }
        }
    }

    public Buffer2 write(byte[] source, int offset, int byteCount) {
        Utils.checkOffsetAndCount(source.length, offset, byteCount);
        int limit = offset + byteCount;
        while (offset < limit) {
            Segment tail = writableSegment(1);
            // Each round fills at most the tail's free space of 8192 - limit bytes; for example,
            // 10000 bytes written into an empty buffer go as 8192 and then 1808.
            int toCopy = Math.min(limit - offset, 8192 - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            offset += toCopy;
            tail.limit += toCopy;
        }
        size += byteCount;
        return this;
    }

    @Override
    public int write(ByteBuffer source) {
        int byteCount = source.remaining();
        int remaining = byteCount;
        while (remaining > 0) {
            Segment tail = writableSegment(1);
            int toCopy = Math.min(remaining, 8192 - tail.limit);
            source.get(tail.data, tail.limit, toCopy);
            remaining -= toCopy;
            tail.limit += toCopy;
        }
        size += byteCount;
        return byteCount;
    }

    @Override
    public Buffer2 writeBytes(byte[] source) {
        return write(source, 0, source.length);
    }

    @Override
    public Buffer2 writeByte(int b) {
        Segment tail = writableSegment(1);
        tail.data[tail.limit++] = (byte) b;
        size += 1;
        return this;
    }

    @Override
    public Buffer2 writeShort(int s) {
        // Writes the high byte first; writeByte keeps only the low eight bits of its argument, so
        // the shifts select each byte.
        writeByte(s >>> 8);
        return writeByte(s);
    }

    @Override
    public Buffer2 writeInt(int i) {
        writeByte(i >>> 24);
        writeByte(i >>> 16);
        writeByte(i >>> 8);
        return writeByte(i);
    }

    @Override
    public Buffer2 writeDecimalLong(long v) {
        return writeUtf8(Long.toString(v));
    }

    /** Writes v as lowercase hexadecimal digits without a prefix, as chunk sizes are written. */
    public Buffer2 writeHexadecimalUnsignedLong(long v) {
        // Long.toHexString treats v as unsigned: 255 gives "ff" and -1 gives sixteen f digits.
        return writeUtf8(Long.toHexString(v));
    }

    @Override
    public Buffer2 writeUtf8(String string) {
        byte[] bytes = string.getBytes(Utils.CHARSET);
        return write(bytes, 0, bytes.length);
    }

    public ByteString snapshot() {
        if (size > Integer.MAX_VALUE) throw new IllegalArgumentException("size > Integer.MAX_VALUE: " + size);
        // An empty buffer returns the shared ByteString.EMPTY; otherwise a SegmentedByteString is
        // built over this buffer and its size.
        return size == 0 ? ByteString.EMPTY : new SegmentedByteString(this, (int) size);
    }

    public void clear() {
        // Clearing reuses skip, which releases each segment as it is drained.
        skip(size);
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }

    /**
     * Memory needs no flushing or closing, so flush and close do nothing and isOpen stays true.
     */
    @Override
    public void flush() {
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "[size=" + size + "]";
    }
}
