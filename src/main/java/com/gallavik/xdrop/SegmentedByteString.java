/*
 * Presents bytes spread across a buffer's segment chain as one ByteString without copying them.
 * The constructor records each segment's backing array together with a directory array. The first
 * half of the directory holds cumulative end offsets, and the second half holds each segment's
 * start position in its array. Single-byte and range access find a segment by binary search over
 * the cumulative offsets. Text conversion, encodings and toString first flatten the bytes into a
 * contiguous ByteString.
 */
package com.gallavik.xdrop;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class SegmentedByteString extends ByteString {
    public final transient byte[][] segments;
    public final transient int[] directory;

    public SegmentedByteString(Buffer buffer, int byteCount) {
        super(null);
        // byteCount must fit within the buffer's size.
        Utils.checkOffsetAndCount(buffer.size, 0L, (long) byteCount);
        Segment s = buffer.head;

        int offset = 0;
        int segmentCount;
        // First pass only counts how many segments are needed to cover byteCount bytes.
        for (segmentCount = 0; offset < byteCount; ++segmentCount) {
            // An empty segment would produce a duplicate cumulative offset in the directory.
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos");
            }

            offset += s.limit - s.pos;
            s = s.next;
        }

        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];
        s = buffer.head;
        int pos = 0;

        for (int index = 0; pos < byteCount; ++index) {
            this.segments[index] = s.data;
            pos += s.limit - s.pos;
            // The last segment may contribute only part of its bytes. With two 100-byte segments
            // and byteCount 150, the first half of the directory becomes [100, 150].
            if (pos > byteCount) {
                pos = byteCount;
            }

            this.directory[index] = pos;
            this.directory[this.segments.length + index] = s.pos;
            // Flags the segment as shared, since this object now references its backing array.
            s.shared = true;
            s = s.next;
        }

    }

    public ByteString flatten() {
        // The last cumulative offset is the total size.
        byte[] result = new byte[this.directory[this.segments.length - 1]];
        int s = 0;
        int pos = 0;

        for (int segmentCount = this.segments.length; s < segmentCount; ++s) {
            int segPos = this.directory[segmentCount + s];
            int nextSegmentOffset = this.directory[s];
            // Each segment contributes its cumulative end minus the previous end.
            System.arraycopy(this.segments[s], segPos, result, pos, nextSegmentOffset - pos);
            pos = nextSegmentOffset;
        }

        return new ByteString(result);
    }

    @Override
    public ByteString convertedVariant() {
        return this.flatten().convertedVariant();
    }

    @Override
    public String text() {
        throw null;
    }

    @Override
    public String encoded() {
        return this.flatten().encoded();
    }

    @Override
    public String encodedVariant() {
        return this.flatten().encodedVariant();
    }

    @Override
    public ByteString converted() {
        return this.flatten().converted();
    }

    @Override
    public int size() {
        return this.directory[this.segments.length - 1];
    }

    @Override
    public byte getByte(int pos) {
        Utils.checkOffsetAndCount((long) this.directory[this.segments.length - 1], (long) pos, 1L);
        int segment = this.segmentIndex(pos);
        // segmentPos is the logical offset where the segment begins. With ends [100, 150] and pos
        // 120, segment 1 starts at 100, so byte 20 past that segment's start position is read.
        int segmentPos = segment == 0 ? 0 : this.directory[segment - 1];
        int segmentOffset = this.directory[this.segments.length + segment];
        return this.segments[segment][pos - segmentPos + segmentOffset];
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        if (offset >= 0 && offset <= this.size() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
            int s = this.segmentIndex(offset);

            for (; byteCount > 0; ++s) {
                int chunkPos = s == 0 ? 0 : this.directory[s - 1];
                // The expression reduces to directory[s] - offset, the bytes left in this segment
                // from offset, capped at byteCount.
                int chunkSize = Math.min(byteCount, this.directory[s] - chunkPos + chunkPos - offset);
                int segmentOffset = offset - chunkPos + this.directory[this.segments.length + s];
                byte[] segment = this.segments[s];
                Charset charset = Utils.CHARSET;
                for (int i = 0; i < chunkSize; i++) {
                    if (segment[i + segmentOffset] != other[i + otherOffset]) {
                        return false;
                    }
                }

                offset += chunkSize;
                otherOffset += chunkSize;
                byteCount -= chunkSize;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean prefixEquals(ByteString other, int byteCount) {
        // Returns false when this string is shorter than byteCount.
        if (this.size() - byteCount < 0) {
            return false;
        } else {
            int s = this.segmentIndex(0);
            int pos = 0;

            for (int otherPos = 0; byteCount > 0; ++s) {
                int chunkPos = s == 0 ? 0 : this.directory[s - 1];
                int chunkSize = Math.min(byteCount, this.directory[s] - chunkPos + chunkPos - pos);
                int segmentOffset = this.directory[this.segments.length + s];
                // Delegates each chunk to other.rangeEquals, passing this segment's array as the
                // array to compare against.
                if (!other.rangeEquals(otherPos, this.segments[s], pos - chunkPos + segmentOffset, chunkSize)) {
                    return false;
                }

                pos += chunkSize;
                otherPos += chunkSize;
                byteCount -= chunkSize;
            }

            return true;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else {
            // Equality depends only on the bytes, so a flat ByteString with the same bytes
            // compares equal.
            return o instanceof ByteString && ((ByteString) o).size() == this.size() && this.prefixEquals((ByteString) o, this.size());
        }
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a hash that is genuinely 0 is recomputed on every call.
        int result = this.cachedHashCode;
        if (result != 0) {
            return result;
        }
        int segmentCount = this.segments.length;
        int s = 0;
        int pos = 0;
        result = 1;
        while (s < segmentCount) {
            byte[] segment = this.segments[s];
            int segPos = this.directory[segmentCount + s];
            int nextSegmentOffset = this.directory[s];
            int limit = nextSegmentOffset - pos + segPos;
            for (int i = segPos; i < limit; i++) {
                // Folds the bytes in logical order as result * 31 + byte, starting from 1.
                result = result * 31 + segment[i];
            }
            s++;
            pos = nextSegmentOffset;
        }
        this.cachedHashCode = result;
        return result;
    }

    public int segmentIndex(int pos) {
        // Searches for pos + 1 among the cumulative ends to find the first end greater than pos.
        // With ends [100, 150], pos 99 finds 100 at index 0, while pos 100 misses and ~i gives
        // insertion point 1.
        int i = Arrays.binarySearch(this.directory, 0, this.segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    @Override
    public void writeTo(Buffer buffer) {
        int s = 0;
        int pos = 0;

        for (; s < this.segments.length; ++s) {
            int segPos = this.directory[s + this.segments.length];
            int nextSegmentOffset = this.directory[s];
            // The new segment references the same array without copying and spans this segment's
            // logical length from its start position.
            Segment segment = new Segment(this.segments[s], segPos, segPos + nextSegmentOffset - pos);
            if (buffer.head == null) {
                // For an empty buffer, the segment becomes a one-element circular list.
                segment.prev = segment.next = segment;
                buffer.head = segment;
            } else {
                // Later segments are pushed after the current tail, which is head.prev.
                buffer.head.prev.push(segment);
            }

            pos = nextSegmentOffset;
        }

        // After the loop, pos equals the total byte count.
        buffer.size += (long) pos;
    }

    @Override
    public String toString() {
        return this.flatten().toString();
    }
}
