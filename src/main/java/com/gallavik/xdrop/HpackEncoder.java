/*
 * Encodes HTTP/2 header lists into HPACK bytes written to out. writeHeaders drives the work: it
 * may first emit dynamic table size updates. Then, for each header, it looks for a full or
 * name-only match in the static table and then the dynamic table, and writes either an indexed
 * field or a literal through writeInt and writeByteString. Indexed literals are stored with
 * insertIntoDynamicTable, which calls evictToRecoverBytes to keep dynamicTableByteCount within
 * maxDynamicTableByteCount.
 */
package com.gallavik.xdrop;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;

public final class HpackEncoder {
    public boolean emitDynamicTableSizeUpdate;
    public final Buffer2 out;
    /**
     * Fills from the end toward the front: live entries occupy slots nextHeaderIndex + 1 through
     * length - 1, newest at the lowest slot, and every other slot is null.
     */
    public HeaderEntry[] dynamicTable = new HeaderEntry[8];
    public int nextHeaderIndex = dynamicTable.length - 1;
    public int dynamicTableCount = 0;
    public int dynamicTableByteCount = 0;
    public int maxDynamicTableByteCount = 4096;
    public int smallestHeaderTableSize = Integer.MAX_VALUE;

    public HpackEncoder(Buffer2 out) {
        this.out = out;
    }

    /**
     * Drops entries from the oldest end until at least i bytes are freed, then shifts the
     * survivors toward the end to close the gap. Example: with length 8 and entries in slots 5 to
     * 7, freeing slot 7 copies slots 5 and 6 into 6 and 7, nulls slot 5 and sets nextHeaderIndex
     * to 5.
     */
    public final void evictToRecoverBytes(int i) {
        int i2;
        if (i > 0) {
            int length = this.dynamicTable.length - 1;
            int i3 = 0;
            while (true) {
                i2 = this.nextHeaderIndex;
                if (length < i2 || i <= 0) {
                    break;
                }
                int i4 = i - this.dynamicTable[length].hpackSize;
                int i5 = this.dynamicTableByteCount;
                HeaderEntry header = this.dynamicTable[length];
                i = i4;
                this.dynamicTableByteCount = i5 - header.hpackSize;
                this.dynamicTableCount--;
                i3++;
                length--;
            }
            HeaderEntry[] headerArr = this.dynamicTable;
            int i6 = i2 + 1;
            System.arraycopy(headerArr, i6, headerArr, i6 + i3, this.dynamicTableCount);
            HeaderEntry[] headerArr2 = this.dynamicTable;
            int i7 = this.nextHeaderIndex + 1;
            Arrays.fill(headerArr2, i7, i7 + i3, (Object) null);
            this.nextHeaderIndex += i3;
        }
    }

    public final void insertIntoDynamicTable(HeaderEntry header) {
        // An entry larger than the whole table empties the table and is not stored.
        int i = header.hpackSize;
        int i2 = this.maxDynamicTableByteCount;
        if (i > i2) {
            Arrays.fill(this.dynamicTable, (Object) null);
            this.nextHeaderIndex = this.dynamicTable.length - 1;
            this.dynamicTableCount = 0;
            this.dynamicTableByteCount = 0;
            return;
        }
        evictToRecoverBytes((this.dynamicTableByteCount + i) - i2);
        int i3 = this.dynamicTableCount + 1;
        HeaderEntry[] headerArr = this.dynamicTable;
        // Doubles the array and copies the old entries into its upper half so they stay at the
        // end. Example: a full table of 8 becomes 16, with entries in slots 8 to 15 and
        // nextHeaderIndex 7, the old length minus one.
        if (i3 > headerArr.length) {
            HeaderEntry[] headerArr2 = new HeaderEntry[headerArr.length * 2];
            System.arraycopy(headerArr, 0, headerArr2, headerArr.length, headerArr.length);
            this.nextHeaderIndex = this.dynamicTable.length - 1;
            this.dynamicTable = headerArr2;
        }
        int i4 = this.nextHeaderIndex;
        this.nextHeaderIndex = i4 - 1;
        this.dynamicTable[i4] = header;
        this.dynamicTableCount++;
        this.dynamicTableByteCount += i;
    }

    // Writes the string Huffman-coded when that is shorter, else as raw bytes.
    public final void writeByteString(ByteSequence data) {
        // First sums the Huffman code lengths in bits, and (bits + 7) >> 3 rounds that up to whole
        // bytes. Example: 10 bytes with 5-bit codes give 50 bits, which is 7 bytes, fewer than 10,
        // so Huffman is chosen. A tie keeps the raw bytes.
        long j = 0;
        int i = 0;
        long j2 = 0;
        for (int i1 = 0; i1 < data.size(); i1++) {
            int f = data.getByte(i1) & 255;
            j2 += (long) HuffmanTable.CODE_LENGTHS[f];
        }
        int size = data.size();
        Buffer2 buffer = this.out;
        if ((int) ((j2 + 7) >> 3) < size) {
            Buffer2 encodedBuffer = new Buffer2();
            int i3 = 0;
            for (; i < data.size(); i++) {
                int f = data.getByte(i) & 255;
                int i5 = HuffmanTable.CODES[f];
                byte b = HuffmanTable.CODE_LENGTHS[f];
                // j accumulates pending bits. While eight or more are pending, the top eight go
                // out as (int) (j >> i3) and i3 drops by 8.
                j = j << b | i5;
                i3 += b;
                while (i3 >= 8) {
                    i3 -= 8;
                    encodedBuffer.writeByte((int) (j >> i3));
                }
            }
            if (i3 > 0) {
                // Pad the last byte with the high bits of the EOS code.
                encodedBuffer.writeByte((int) (j << 8 - i3 | 255 >>> i3));
            }
            byte[] bytes;
            try {
                if (false) {
                    throw (EOFException) null;
                }
                bytes = encodedBuffer.readByteArray(encodedBuffer.size);
            } catch (EOFException e) {
                throw new AssertionError(e);
            }
            ByteSequence encoded = new ByteSequence(bytes);
            writeInt(bytes.length, 127, 128);
            encoded.write(buffer);
        } else {
            writeInt(data.size(), 127, 0);
            data.write(buffer);
        }
    }

    public final void writeHeaders(ArrayList headerBlock) {
        // A pending update writes a smaller intermediate size first, when one is below the
        // maximum, then the current maximum. Both are 5-bit prefix integers flagged with 32.
        if (this.emitDynamicTableSizeUpdate) {
            int smallest = this.smallestHeaderTableSize;
            if (smallest < this.maxDynamicTableByteCount) {
                writeInt(smallest, 31, 32);
            }
            this.emitDynamicTableSizeUpdate = false;
            this.smallestHeaderTableSize = Integer.MAX_VALUE;
            writeInt(this.maxDynamicTableByteCount, 31, 32);
        }
        int size = headerBlock.size();
        for (int i = 0; i < size; i++) {
            HeaderEntry header = (HeaderEntry) headerBlock.get(i);
            ByteSequence name = header.name.toAsciiLowercase();
            Integer staticIndex = (Integer) HpackTables.NAME_TO_FIRST_INDEX.get(name);
            ByteSequence value = header.value;
            int headerIndex;
            int headerNameIndex;
            if (staticIndex != null) {
                int intValue = staticIndex;
                // The map gives a 0-based array index, and adding 1 yields the 1-based HPACK
                // index. So staticTable[intValue] is that entry and staticTable[headerIndex] is
                // the one after it.
                headerIndex = intValue + 1;
                // For indexes 2 to 7 the value is compared with both that entry and the next, so
                // either can give a full match. Any other static hit yields only a name index.
                if (headerIndex > 1 && headerIndex < 8) {
                    HeaderEntry[] staticTable = HpackTables.STATIC_TABLE;
                    if (RuntimeChecks.areEqual(staticTable[intValue].value, value)) {
                        headerNameIndex = headerIndex;
                    } else if (RuntimeChecks.areEqual(staticTable[headerIndex].value, value)) {
                        intValue += 2;
                        headerNameIndex = headerIndex;
                        headerIndex = intValue;
                    } else {
                        headerNameIndex = headerIndex;
                        headerIndex = -1;
                    }
                } else {
                    headerNameIndex = headerIndex;
                    headerIndex = -1;
                }
            } else {
                headerNameIndex = -1;
                headerIndex = -1;
            }
            if (headerIndex == -1) {
                // Scans the dynamic table newest first. A full match stops the scan, while the
                // first name match is kept only if the static table gave none. Slot j maps to
                // index j - nextHeaderIndex + STATIC_TABLE.length, so the newest entry is
                // STATIC_TABLE.length + 1.
                int j = this.nextHeaderIndex + 1;
                int length = this.dynamicTable.length;
                for (; j < length; j++) {
                    if (RuntimeChecks.areEqual(this.dynamicTable[j].name, name)) {
                        if (RuntimeChecks.areEqual(this.dynamicTable[j].value, value)) {
                            headerIndex = j - this.nextHeaderIndex + HpackTables.STATIC_TABLE.length;
                            break;
                        }
                        if (headerNameIndex == -1) {
                            headerNameIndex = j - this.nextHeaderIndex + HpackTables.STATIC_TABLE.length;
                        }
                    }
                }
            }
            if (headerIndex != -1) {
                // Indexed header field.
                writeInt(headerIndex, 127, 128);
            } else if (headerNameIndex == -1) {
                // Literal with incremental indexing and a new name.
                this.out.writeByte(64);
                writeByteString(name);
                writeByteString(value);
                insertIntoDynamicTable(header);
            } else {
                ByteSequence prefix = HeaderEntry.PSEUDO_PREFIX;
                // Names with the pseudo-header prefix, except INDEXED_PSEUDO_HEADER, are written
                // without indexing and never enter the dynamic table.
                if (name.startsWith(prefix, prefix.data.length) && !HeaderEntry.INDEXED_PSEUDO_HEADER.equals(name)) {
                    // Literal without indexing, indexed name.
                    writeInt(headerNameIndex, 15, 0);
                    writeByteString(value);
                } else {
                    // Literal with incremental indexing, indexed name.
                    writeInt(headerNameIndex, 63, 64);
                    writeByteString(value);
                    insertIntoDynamicTable(header);
                }
            }
        }
    }

    // Writes an HPACK prefix-coded integer.
    public final void writeInt(int i, int i2, int i3) {
        // i2 is the prefix mask and i3 holds the flag bits above it. A value below the mask fits
        // in one byte. Otherwise the prefix is all ones and the remainder follows 7 bits at a
        // time, low bits first, with 128 marking that more follow. Example: writeInt(1337, 31, 0)
        // writes 31, then 1306 & 127 | 128 = 154, then 1306 >>> 7 = 10.
        Buffer2 buffer = this.out;
        if (i < i2) {
            buffer.writeByte(i3 | i);
            return;
        }
        buffer.writeByte(i3 | i2);
        int i4 = i - i2;
        while (i4 >= 128) {
            this.out.writeByte((i4 & 127) | 128);
            i4 >>>= 7;
        }
        this.out.writeByte(i4);
    }
}
