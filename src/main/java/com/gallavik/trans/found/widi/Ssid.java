/*
 * Holds an SSID as raw bytes in a growable buffer, turns it into text and writes it into a Parcel.
 * toString returns an empty string when there are no bytes or every byte is zero. Otherwise it
 * decodes the bytes as UTF-8 into at most 32 characters. writeToParcel writes the byte count and
 * then the bytes.
 */
package com.gallavik.trans.found.widi;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallavik.xdrop.IndexedCreator;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

public class Ssid implements Parcelable {
    public static final Parcelable.Creator CREATOR;
    static {
        CREATOR = new IndexedCreator(13);
    }

    private static final String UNKNOWN_SSID = "<unknown ssid>";

    public final ByteArrayOutputStream ssidBytes;

    public Ssid() {
        // 32 is only the starting capacity; the stream grows if more bytes are written to it.
        ssidBytes = new ByteArrayOutputStream(32);
    }

    @Override
    public final String toString() {

        final byte[] bytes = ssidBytes.toByteArray();
        final int length = ssidBytes.size();
        if (length <= 0) {
            return "";
        }
        // A run of zero bytes such as {0,0,0} is treated like an empty SSID and yields "" rather
        // than decoded NUL characters.
        boolean isAllZeroes = true;
        for (final byte b : bytes) {
            if (b != 0) {
                isAllZeroes = false;
                break;
            }
        }
        if (isAllZeroes) {
            return "";
        }
        CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        // Decoding stops once 32 chars are produced; an overflow result is not an error, so the
        // first 32 chars are returned.
        CharBuffer charBuffer = CharBuffer.allocate(32);
        CoderResult result = decoder.decode(ByteBuffer.wrap(bytes), charBuffer, true /* endOfInput */);
        ((Buffer) charBuffer).flip();
        // With the REPLACE actions, bad bytes become U+FFFD; UNKNOWN_SSID is returned only when
        // the decoder reports an error result.
        return result.isError() ? UNKNOWN_SSID : charBuffer.toString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        final int length = ssidBytes.size();
        // The byte count goes first, and writeByteArray then records its own length before the
        // bytes.
        dest.writeInt(length);
        dest.writeByteArray(ssidBytes.toByteArray());
    }

}
