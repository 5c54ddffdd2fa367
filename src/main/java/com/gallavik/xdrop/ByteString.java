/*
 * Wraps a byte array as an immutable value whose UTF-8 text and hash code are computed on first
 * use and then cached, and adds hex and Base64 forms, ASCII case mapping and byte-range
 * comparison. Equality, startsWith and prefixEquals all end in rangeEquals, which checks bounds
 * before comparing bytes. Case mapping copies the array only when some byte actually changes.
 */
package com.gallavik.xdrop;

import java.util.Arrays;

/**
 * Immutable byte sequence. text() decodes it as UTF-8, encoded() gives Base64, encodedVariant()
 * lowercase hex, converted() and convertedVariant() the ASCII lowercase and uppercase forms.
 */
public class ByteString {
    public static final ByteString EMPTY = new ByteString(new byte[0]);
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The constructor keeps the given array as is, while of() and toByteArray() clone, so only
     * arrays passed to the constructor are shared with the caller.
     */
    public final byte[] data;
    /**
     * Zero means not yet computed and a null utf8 means not yet decoded; an unsynchronized race
     * only computes the same value twice.
     */
    public transient int cachedHashCode;
    public transient String utf8;

    public ByteString(byte[] data) {
        this.data = data;
    }

    public static ByteString of(byte... data) {
        return new ByteString(data.clone());
    }

    public String text() {
        String result = utf8;
        return result != null ? result : (utf8 = new String(data, Utils.CHARSET));
    }

    public String encoded() {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public String encodedVariant() {
        char[] result = new char[data.length * 2];
        int c = 0;
        for (byte b : data) {
            // Example: byte 0xAF is -81; -81 >> 4 is -6, and -6 & 0xf is 10, giving 'a'; -81 & 0xf
            // is 15, giving 'f', so the pair is "af".
            result[c++] = HEX[(b >> 4) & 0xf];
            result[c++] = HEX[b & 0xf];
        }
        return new String(result);
    }

    public ByteString converted() {
        return mapAscii('A', 'Z', 'a' - 'A');
    }

    public ByteString convertedVariant() {
        return mapAscii('a', 'z', 'A' - 'a');
    }

    // Returns this when no byte falls in [from, to], otherwise a copy with those shifted by delta.
    private ByteString mapAscii(char from, char to, int delta) {
        for (int i = 0; i < data.length; i++) {
            byte c = data[i];
            // Bytes are signed, so values above 127 are negative and never fall in the letter
            // range; only ASCII letters change.
            if (c < from || c > to) continue;
            // Bytes before i were already out of range, so mapping resumes at i. Example:
            // converted() of "aB1" first matches 'B' at 1 and returns "ab1".
            byte[] mapped = data.clone();
            for (int j = i; j < mapped.length; j++) {
                if (mapped[j] >= from && mapped[j] <= to) mapped[j] = (byte) (mapped[j] + delta);
            }
            return new ByteString(mapped);
        }
        return this;
    }

    public int size() {
        return data.length;
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    public void writeTo(Buffer buffer) {
        ((Buffer2) buffer).write(data, 0, data.length);
    }

    /** True if byteCount bytes of this at offset equal those of other at otherOffset. */
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Written as offset > length - byteCount so no sum can overflow; out-of-range requests
        // give false instead of throwing.
        if (offset < 0 || offset > data.length - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        for (int i = 0; i < byteCount; i++) {
            if (data[offset + i] != other[otherOffset + i]) return false;
        }
        return true;
    }

    /** True if the first byteCount bytes of this and other are equal. */
    public boolean prefixEquals(ByteString other, int byteCount) {
        return other.rangeEquals(0, data, 0, byteCount);
    }

    public final boolean startsWith(ByteString prefix) {
        return size() >= prefix.size() && prefixEquals(prefix, prefix.size());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Sizes are compared first, so rangeEquals covers all of both arrays.
        return o instanceof ByteString && ((ByteString) o).size() == data.length
                && ((ByteString) o).rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        int result = cachedHashCode;
        return result != 0 ? result : (cachedHashCode = Arrays.hashCode(data));
    }

    @Override
    public String toString() {
        return data.length == 0 ? "[size=0]" : "[hex=" + encodedVariant() + "]";
    }
}
