/*
 * Decodes a Code 39 barcode from one row of bits. decodeRow measures runs of alternating bars and
 * spaces in a sliding window of nine, and findPattern turns each window into a nine-bit
 * wide/narrow mask. The first window that matches the start/stop mask, with a quiet zone before
 * it, anchors decoding. Characters are then read one nine-run group at a time until the stop
 * character. An optional mod-43 check character is verified and stripped, and the result carries
 * the centres of the start and stop patterns.
 */
package com.gallavik.xdrop;

import java.util.Arrays;
import java.util.Map;

public final class Code39Reader extends RowDecoder {

    /**
     * Each entry is a nine-bit mask in the form findPattern returns, with the first run in the
     * highest bit; entry i decodes to character i of the 43-character alphabet string used in
     * decodeRow.
     */
    public static final int[] PATTERNS = {
            0x0034, 0x0121, 0x0061, 0x0160, 0x0031, 0x0130, 0x0070, 0x0025, 0x0124,
            0x0064, 0x0109, 0x0049, 0x0148, 0x0019, 0x0118, 0x0058, 0x000D, 0x010C,
            0x004C, 0x001C, 0x0103, 0x0043, 0x0142, 0x0013, 0x0112, 0x0052, 0x0007,
            0x0106, 0x0046, 0x0016, 0x0181, 0x00C1, 0x01C0, 0x0091, 0x0190, 0x00D0,
            0x0085, 0x0184, 0x00C4, 0x00A8, 0x00A2, 0x008A, 0x002A
    };

    public final boolean checkDigitEnabled;
    /**
     * Reused across calls and cleared at the start of each decodeRow; it collects decoded
     * characters, including the stop character, which is removed before the result is built.
     */
    public final StringBuilder result;
    /**
     * Nine run widths, one character's bars and spaces; reused and zeroed on each call.
     */
    public final int[] counters;

    public Code39Reader(boolean checkDigitEnabled) {
        this.checkDigitEnabled = checkDigitEnabled;
        result = new StringBuilder(20);
        counters = new int[9];
    }

    /**
     * Uses the smallest width above the previous threshold as the narrow width and counts wider
     * runs as wide. For example, {1,1,3,1,3,1,1,3,1} gives threshold 1 and wide runs at indices 2,
     * 4 and 7, so the mask is bits 6, 4 and 1, which is 0x52. All-zero or all-equal counters find
     * no wide run and return -1.
     */
    public static int findPattern(int[] counters) {
        int minCounter = 0;
        int length = counters.length;
        for (;;) {
            int maxOneBitDifference = Integer.MAX_VALUE;
            for (int counter : counters) {
                if (counter < maxOneBitDifference && counter > minCounter) {
                    maxOneBitDifference = counter;
                }
            }
            minCounter = maxOneBitDifference;
            int pattern = 0;
            int width = 0;
            int totalWidth = 0;
            for (int counter2 = 0; counter2 < length; counter2++) {
                int counter = counters[counter2];
                if (counter > minCounter) {
                    pattern |= 1 << (length - 1 - counter2);
                    width++;
                    totalWidth += counter;
                }
            }
            // With exactly three wide runs, any one of them at least half their combined width
            // rejects the window.
            if (width == 3) {
                for (int i = 0; i < length && width > 0; i++) {
                    int counter = counters[i];
                    if (counter > minCounter) {
                        width--;
                        if ((counter << 1) >= totalWidth) {
                            return -1;
                        }
                    }
                }
                return pattern;
            }
            // Too many wide runs mean the threshold was too low, so it rises to the next larger
            // width. Example: {1,2,3,2,3,2,2,3,2} first finds eight runs wider than 1, then three
            // wider than 2. Fewer than three cannot improve.
            if (width > 3) {
                continue;
            }
            return -1;
        }
    }

    @Override
    public final DecodeResult decodeRow(int rowNumber, BitVector row, Map hints) throws ClientException, CheckDigitException {
        int[] counters = this.counters;
        Arrays.fill(counters, 0);
        StringBuilder result = this.result;
        result.setLength(0);
        int end = row.size;
        int rowOffset = row.nextSetBit(0);
        int counterPosition = 0;
        int patternStart = rowOffset;
        // The first run counted is a bar, starting at the first set bit.
        boolean isWhite = false;
        int patternLength = counters.length;
        for (int x = rowOffset; x < end; x++) {
            if (row.get(x) != isWhite) {
                counters[counterPosition]++;
            } else {
                // All nine runs are filled, so the window is tested as a start.
                if (counterPosition == patternLength - 1) {
                    // The quiet zone is half the pattern's width. A pattern spanning 100 to 140
                    // needs 80 to 100 clear.
                    if (findPattern(counters) == 148 && row.isRangeClear(Math.max(0, patternStart - ((x - patternStart) / 2)), patternStart)) {
                        int[] startEnd = {patternStart, x};
                        int nextStart = row.nextSetBit(startEnd[1]);
                        int end2 = row.size;
                        for (;;) {
                            // counters must now hold the nine runs beginning at nextStart, because
                            // they are summed below to step past the character.
                            RowDecoder.recordPattern(nextStart, row, counters);
                            int pattern = findPattern(counters);
                            if (pattern < 0) {
                                throw ClientException.INSTANCE;
                            }
                            char decodedChar = 0;
                            for (int i2 = 0; i2 < PATTERNS.length; i2++) {
                                if (PATTERNS[i2] == pattern) {
                                    decodedChar = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".charAt(i2);
                                    break;
                                }
                            }
                            if (decodedChar == 0) {
                                // 148 is the pattern of the '*' start/stop character
                                if (pattern != 148) {
                                    throw ClientException.INSTANCE;
                                }
                                decodedChar = '*';
                            }
                            result.append(decodedChar);
                            int lastStart = nextStart;
                            for (int counter : counters) {
                                nextStart += counter;
                            }
                            int nextStart2 = row.nextSetBit(nextStart);
                            if (decodedChar == '*') {
                                result.setLength(result.length() - 1);
                                int lastPatternSize = 0;
                                for (int counter2 : counters) {
                                    lastPatternSize += counter2;
                                }
                                // Unless the row ends here, the white gap after the stop pattern
                                // must be at least half its width. With width 40, a gap of 15 (30
                                // < 40) rejects the row and a gap of 20 passes.
                                if (nextStart2 != end2 && ((nextStart2 - lastStart - lastPatternSize) << 1) < lastPatternSize) {
                                    throw ClientException.INSTANCE;
                                }
                                if (checkDigitEnabled) {
                                    // The sum of the alphabet indexes before the last character,
                                    // mod 43, must index the last character. For "ABL", A=10 and
                                    // B=11 give 21, which is 'L', and the result becomes "AB".
                                    int max = result.length() - 1;
                                    if (max < 0) {
                                        throw ClientException.INSTANCE;
                                    }
                                    int total = 0;
                                    for (int i = 0; i < max; i++) {
                                        total += "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".indexOf(result.charAt(i));
                                    }
                                    if (result.charAt(max) != "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".charAt(total % 43)) {
                                        throw CheckDigitException.getInstance();
                                    }
                                    result.setLength(max);
                                }
                                // Rejects a symbol with nothing between start and stop, or holding
                                // only a check character.
                                if (result.length() == 0) {
                                    throw ClientException.INSTANCE;
                                }
                                String resultString = result.toString();
                                ChannelPoint point1 = new ChannelPoint((startEnd[1] + startEnd[0]) / 2.0f, rowNumber);
                                ChannelPoint point2 = new ChannelPoint(lastStart + (lastPatternSize / 2.0f), rowNumber);
                                return new DecodeResult(resultString, null, new ChannelPoint[]{
                                        point1, point2}, CodeFormat.CODE_39);
                            }
                            nextStart = nextStart2;
                        }
                    }
                    // No start at this position: drop the first bar/space pair, shift the other
                    // seven runs left by two, and continue filling from position 7, so the window
                    // still begins on a bar.
                    patternStart += counters[0] + counters[1];
                    int lastCounter = counterPosition - 1;
                    System.arraycopy(counters, 2, counters, 0, lastCounter);
                    counters[lastCounter] = 0;
                    counters[counterPosition] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        // The row ended without any decodable start pattern.
        throw ClientException.INSTANCE;
    }

}
