/*
 * Splices a fixed 30-byte block into a wrapped stream after its first two bytes. Positions 2 to 30
 * come from SEGMENT and position 31 is the chosen orientation byte. After that, reads pass through
 * to the wrapped stream, starting at its third byte. position counts the bytes already handed out
 * and decides the source of each read.
 */
package com.gallavik.xdrop;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExifOrientationInputStream extends FilterInputStream {
    public static final byte[] SEGMENT = new byte[]{(byte)-1, (byte)-31, (byte)0, (byte)28, (byte)69, (byte)120, (byte)105, (byte)102, (byte)0, (byte)0, (byte)77, (byte)77, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)8, (byte)0, (byte)1, (byte)1, (byte)18, (byte)0, (byte)2, (byte)0, (byte)0, (byte)0, (byte)1, (byte)0};
    public static final int ORIENTATION_POSITION;
    public int position;
    /**
     * Accepted values run from -1 to 8; -1 is stored as byte 0xFF, which read() returns as 255.
     */
    public final byte orientation;

    static {
        ORIENTATION_POSITION = 31;
    }

    public ExifOrientationInputStream(InputStream stream, int orientation) {
        super(stream);
        if (orientation >= -1 && orientation <= 8) {
            this.orientation = (byte) orientation;
        } else {
            throw new IllegalArgumentException(Texts.joinInt(orientation, "Cannot add invalid orientation: "));
        }
    }

    @Override
    public final void mark(int readLimit) {
        // Marking and resetting are refused because position decides where the spliced bytes go
        // and could not be rewound along with the wrapped stream.
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean markSupported() {
        return false;
    }

    @Override
    public final int read() throws IOException {
        int result;
        if (this.position >= 2 && this.position <= ORIENTATION_POSITION) {
            int current = this.position;
            int end = ORIENTATION_POSITION;
            if (current <= end) {
                if (this.position == end) {
                    result = this.orientation & 255;
                } else {
                    result = SEGMENT[this.position - 2] & 255;
                }
            } else {
                result = super.read();
            }
        } else {
            result = super.read();
        }

        // End of stream (-1) does not advance position, so repeated reads at the end keep
        // returning -1.
        if (result != -1) {
            ++this.position;
        }

        return result;
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final long skip(long count) throws IOException {
        long skipped = super.skip(count);
        if (skipped > 0L) {
            this.position = (int) (this.position + skipped);
        }

        return skipped;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // Each call serves only one source. Positions 0 and 1 read at most the remaining head
        // bytes from the wrapped stream, positions 2 to 30 copy up to the rest of SEGMENT, and
        // position 31 writes the orientation byte alone. From position 2 with length 100, 29
        // SEGMENT bytes are copied and position becomes 31.
        int current = this.position;
        int end = ORIENTATION_POSITION;
        int read;
        if (current > end) {
            read = super.read(buffer, offset, length);
        } else if (current == end) {
            buffer[offset] = this.orientation;
            read = 1;
        } else if (current < 2) {
            read = super.read(buffer, offset, 2 - current);
        } else {
            read = Math.min(end - current, length);
            System.arraycopy(SEGMENT, this.position - 2, buffer, offset, read);
        }

        if (read > 0) {
            this.position += read;
        }

        return read;
    }
}
