/*
 * Writes and reads keyed sections in an Android Parcel, each starting with an int length and an
 * int key. beginBlock writes a header with a zero length, first back-filling the length of any
 * block already open; seekTo walks headers forward from readPosition until it meets the requested
 * key or one that sorts after it. createChild starts a nested view at the parcel's current
 * position, two spaces deeper, sharing the same three maps.
 */
package com.gallavik.xdrop;

import android.os.Parcel;
import android.util.SparseIntArray;

/**
 * Stores data in a parcel in sections, each starting with its length and its key.
 */
public final class ParcelSections extends ParcelBase {
    public final Parcel parcel;
    public final String indent;
    public final int startPosition, endPosition;

    /**
     * Maps each block key to the parcel position of that block's length placeholder.
     */
    public final SparseIntArray markPositions = new SparseIntArray();
    public int readPosition, openBlock = -1, lastKey = -1;

    public ParcelSections(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(),
                "", new ArrayMap(), new ArrayMap(), new ArrayMap());
    }

    public ParcelSections(Parcel parcel, int startPosition, int endPosition, String indent,
            ArrayMap stringMap, ArrayMap intMap, ArrayMap objectMap) {
        super(stringMap, intMap, objectMap);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.readPosition = startPosition;
        this.indent = indent;
    }

    @Override
    public final ParcelSections createChild() {
        Parcel parcel = this.parcel;
        // The child ends where this reader stopped, or at this reader's own end if nothing has
        // been read yet.
        int startPosition = parcel.dataPosition(),
                endPosition = readPosition == this.startPosition ? this.endPosition : this.readPosition;

        StringBuilder builder = new StringBuilder();
        builder.append(indent);
        builder.append("  ");

        return new ParcelSections(parcel, startPosition, endPosition, builder.toString(),
                stringMap, intMap, objectMap);
    }

    @Override
    public final boolean seekTo(int key) {
        boolean found = false;

        while (readPosition < endPosition && !(found = lastKey == key)) {
            // Keys compare as decimal strings: with lastKey 9 and key 10, "9" sorts after "10", so
            // the search stops there.
            if (String.valueOf(lastKey).compareTo(String.valueOf(key)) > 0) {
                break;

            } else {
                parcel.setDataPosition(readPosition);
                int length = parcel.readInt();
                lastKey = parcel.readInt();
                // The stored length spans from the header's start, so adding it lands on the next
                // header.
                readPosition += length;
            }
        }

        // Also true when the header read last before reaching endPosition carries the key.
        return found || lastKey == key;
    }

    @Override
    public final void beginBlock(int key) {
        if (openBlock >= 0) {
            // Remember the current position
            int markerPosition = markPositions.get(openBlock);
            int current = parcel.dataPosition();

            // Reset position back to write width of the entry
            parcel.setDataPosition(markerPosition);
            // Length from placeholder to current position: placeholder at 100 and position 140
            // writes 40.
            parcel.writeInt(current - markerPosition);

            // Set back to the current position to continue writing
            parcel.setDataPosition(current);
        }

        // Write a place holder for the size of this entry
        openBlock = key;
        markPositions.put(key, parcel.dataPosition());
        // This zero stays until the next beginBlock call back-fills it.
        parcel.writeInt(0);
        parcel.writeInt(key);
    }
}
