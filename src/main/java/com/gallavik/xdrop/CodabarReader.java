/*
 * Decodes one scanned row as a Codabar barcode. decodeRow first turns the row into alternating
 * white/black run lengths in counters, starting with the white run at the first clear bit. It then
 * looks for a start character among A-D that has enough blank space before it. From there it
 * decodes characters every 8 runs (7 elements plus a gap) until a second A-D character or the end
 * of the runs. Every element width is checked against narrow and wide limits averaged over the
 * whole code. The result holds the text and the left and right positions of the code on the row.
 * Every failure throws the shared ClientException.INSTANCE, and counters, counterCount and result
 * are reset at the start of each call.
 */
package com.gallavik.xdrop;

import java.util.Arrays;
import java.util.Map;

public final class CodabarReader extends RowReader {
    /**
     * Run lengths of the current row; the array doubles whenever it fills, so its length is always
     * greater than counterCount.
     */
    public int[] counters;
    public int counterCount;
    public final StringBuilder result;
    /**
     * Positions line up with PATTERNS: the index decodeDigit returns selects both the pattern and
     * the character.
     */
    public static final char[] ALPHABET = "0123456789-$:/.+ABCD".toCharArray();
    public static final char[] START_END_CHARS = new char[]{'A', 'B', 'C', 'D'};
    public static final int[] PATTERNS = new int[]{3, 6, 9, 96, 18, 66, 33, 36, 48, 72, 12, 24, 69, 81, 84, 21, 26, 41, 11, 14};

    public CodabarReader() {
        this.result = new StringBuilder(20);
        this.counters = new int[80];
        this.counterCount = 0;
    }

    /**
     * Returns false for a null array.
     */
    public static boolean containsChar(char[] chars, char c) {
        if (chars != null) {
            for (char candidate : chars) {
                if (candidate == c) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final ScanResult decodeRow(int rowNumber, BitVector row, Map map) throws ClientException {
        Arrays.fill(this.counters, 0);
        this.counterCount = 0;
        // Decoding starts at the first clear bit; a row with no clear bit throws.
        int offset = row.nextClearBit(0);
        int end = row.size;
        if (offset >= end) {
            throw ClientException.INSTANCE;
        }
        int runLength = 0;
        boolean isWhite = true;
        for (; offset < end; offset++) {
            // Counting goes on while the bit differs from isWhite. A matching bit closes the
            // current run and starts a new one of length 1 in the other colour.
            if (row.get(offset) != isWhite) {
                runLength++;
            } else {
                int[] runs = this.counters;
                int index = this.counterCount;
                runs[index] = runLength;
                this.counterCount = index + 1;
                // Grows the array as soon as it is full, so the next write always has room.
                if (this.counterCount >= runs.length) {
                    int[] grown = new int[(this.counterCount << 1)];
                    System.arraycopy(runs, 0, grown, 0, this.counterCount);
                    this.counters = grown;
                }
                isWhite = !isWhite;
                runLength = 1;
            }
        }
        // record the last run
        int[] runs = this.counters;
        int index = this.counterCount;
        runs[index] = runLength;
        this.counterCount = index + 1;
        if (this.counterCount >= runs.length) {
            int[] grown = new int[(this.counterCount << 1)];
            System.arraycopy(runs, 0, grown, 0, this.counterCount);
            this.counters = grown;
        }
        // Index 0 is the leading white run, so odd indexes are bar starts; stepping by 2 keeps
        // every candidate on a bar.
        for (int startOffset = 1; startOffset < this.counterCount; startOffset += 2) {
            int charOffset = decodeDigit(startOffset);
            if (charOffset != -1 && containsChar(START_END_CHARS, ALPHABET[charOffset])) {
                int patternSize = 0;
                // patternSize is the total width of the 7 elements of the candidate start
                // character.
                for (int j = startOffset; j < startOffset + 7; j++) {
                    patternSize += this.counters[j];
                }
                // the start character needs enough whitespace before it
                if (startOffset == 1 || this.counters[startOffset - 1] >= patternSize / 2) {
                    // Until the mapping loop below, result holds indexes into ALPHABET, not
                    // characters.
                    this.result.setLength(0);
                    int nextStart = startOffset;
                    while (true) {
                        int digit = decodeDigit(nextStart);
                        if (digit == -1) {
                            throw ClientException.INSTANCE;
                        }
                        this.result.append((char) digit);
                        // The next character starts 8 runs later: 7 elements plus one gap.
                        int following = nextStart + 8;
                        // Because && binds first, decoding stops either on an A-D character after
                        // the first one or when no full character fits after this one.
                        if (this.result.length() > 1 && containsChar(START_END_CHARS, ALPHABET[digit]) || following >= this.counterCount) {
                            nextStart += 7;
                            // nextStart now points at the run after the last character. Unless the
                            // row ends there, that run must be at least half as wide as the last
                            // character.
                            int trailingWhitespace = this.counters[nextStart];
                            int lastPatternSize = 0;
                            for (int j = -8; j < -1; j++) {
                                lastPatternSize += this.counters[following + j];
                            }
                            if (following < this.counterCount && trailingWhitespace < lastPatternSize / 2) {
                                throw ClientException.INSTANCE;
                            }
                            // Elements fall into four groups, given by (j & 1) + 2 * wide bit: 0
                            // narrow bar, 1 narrow space, 2 wide bar, 3 wide space. Pattern bits
                            // are read from the lowest upward while j counts down, matching the
                            // order decodeDigit builds them in.
                            int[] sizes = new int[]{0, 0, 0, 0};
                            int[] counts = new int[]{0, 0, 0, 0};
                            int lastIndex = this.result.length() - 1;
                            int pos = startOffset;
                            int charIndex = 0;
                            while (true) {
                                int pattern = PATTERNS[this.result.charAt(charIndex)];
                                for (int j = 6; j >= 0; j--) {
                                    int category = (j & 1) + ((pattern & 1) << 1);
                                    sizes[category] += this.counters[pos + j];
                                    counts[category]++;
                                    pattern >>= 1;
                                }
                                if (charIndex >= lastIndex) {
                                    break;
                                }
                                pos += 8;
                                charIndex++;
                            }
                            // Narrow elements may be from 0 up to the midpoint of the narrow and
                            // wide averages. Wide elements may be from that midpoint up to about
                            // twice the wide average. For example, narrow bars averaging 2 and ten
                            // wide bars summing to 60 give a limit of 4, and a wide maximum of
                            // (120 + 1.5) / 10 = 12.15.
                            float[] maxes = new float[4];
                            float[] mins = new float[4];
                            for (int k = 0; k < 2; k++) {
                                mins[k] = 0.0f;
                                int wide = k + 2;
                                float narrowAverage = (float) sizes[k] / counts[k];
                                float wideSize = sizes[wide];
                                float wideCount = counts[wide];
                                maxes[k] = mins[wide] = (wideSize / wideCount + narrowAverage) / 2.0f;
                                maxes[wide] = (wideSize * 2.0f + 1.5f) / wideCount;
                            }
                            pos = startOffset;
                            charIndex = 0;
                            while (true) {
                                int pattern = PATTERNS[this.result.charAt(charIndex)];
                                for (int j = 6; j >= 0; j--) {
                                    int category = (j & 1) + ((pattern & 1) << 1);
                                    float size = this.counters[pos + j];
                                    if (size < mins[category] || size > maxes[category]) {
                                        throw ClientException.INSTANCE;
                                    }
                                    pattern >>= 1;
                                }
                                if (charIndex >= lastIndex) {
                                    break;
                                }
                                pos += 8;
                                charIndex++;
                            }
                            // Turns the stored indexes into their ALPHABET characters.
                            for (int k = 0; k < this.result.length(); k++) {
                                this.result.setCharAt(k, ALPHABET[this.result.charAt(k)]);
                            }
                            if (!containsChar(START_END_CHARS, this.result.charAt(0))) {
                                throw ClientException.INSTANCE;
                            }
                            if (!containsChar(START_END_CHARS, this.result.charAt(this.result.length() - 1))) {
                                throw ClientException.INSTANCE;
                            }
                            // Needs more than 3 characters with start and stop, that is at least 2
                            // data characters.
                            if (this.result.length() <= 3) {
                                throw ClientException.INSTANCE;
                            }
                            // Start and stop characters are kept only when the
                            // RETURN_CODABAR_START_END hint is present.
                            if (map == null || !map.containsKey(DecodeHint.RETURN_CODABAR_START_END)) {
                                this.result.deleteCharAt(this.result.length() - 1);
                                this.result.deleteCharAt(0);
                            }
                            // Positions are sums of run lengths, so they count pixels from the
                            // first clear bit, where counters begins.
                            int runningCount = 0;
                            for (int k = 0; k < startOffset; k++) {
                                runningCount += this.counters[k];
                            }
                            float left = (float) runningCount;
                            // The right edge sums the runs up to, but not including, the
                            // whitespace after the last character.
                            for (; startOffset < nextStart; startOffset++) {
                                runningCount += this.counters[startOffset];
                            }
                            return new ScanResult(this.result.toString(), null, new ChannelPoint[]{new ChannelPoint(left, (float) rowNumber), new ChannelPoint((float) runningCount, (float) rowNumber)}, CodeFormat.CODABAR);
                        }
                        nextStart = following;
                    }
                }
            }
        }
        throw ClientException.INSTANCE;
    }

    /**
     * Returns the PATTERNS index of the character whose 7 elements start at position, or -1. It
     * also returns -1 when fewer than 8 runs remain, since the run after the character must exist
     * too. Bars (even offsets) and spaces (odd offsets) each get their own threshold, and an
     * element wider than its threshold sets a bit. The first element sets the highest of the 7
     * bits (64) and the last sets 1.
     */
    public final int decodeDigit(int position) {
        int end = position + 7;
        if (end >= this.counterCount) {
            return -1;
        }
        int[] runs = this.counters;
        int minBar = Integer.MAX_VALUE;
        int maxBar = 0;
        for (int j = position; j < end; j += 2) {
            int size = runs[j];
            if (size < minBar) {
                minBar = size;
            }
            if (size > maxBar) {
                maxBar = size;
            }
        }
        // Integer midpoint: bars of 2 and 7 give a threshold of 4, so a bar of 5 counts as wide
        // and a bar of 4 as narrow.
        int barThreshold = (minBar + maxBar) / 2;
        int minSpace = Integer.MAX_VALUE;
        int maxSpace = 0;
        for (int j = position + 1; j < end; j += 2) {
            int size = runs[j];
            if (size < minSpace) {
                minSpace = size;
            }
            if (size > maxSpace) {
                maxSpace = size;
            }
        }
        int spaceThreshold = (minSpace + maxSpace) / 2;
        int bit = 128;
        int pattern = 0;
        for (int j = 0; j < 7; j++) {
            int threshold = (j & 1) == 0 ? barThreshold : spaceThreshold;
            bit >>= 1;
            if (runs[position + j] > threshold) {
                pattern |= bit;
            }
        }
        for (int j = 0; j < PATTERNS.length; j++) {
            if (PATTERNS[j] == pattern) {
                return j;
            }
        }
        return -1;
    }
}
