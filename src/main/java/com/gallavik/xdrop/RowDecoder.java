package com.gallavik.xdrop;

import java.util.Arrays;
import java.util.Map;

/**
 * Base of the one-dimensional readers: each decodes a single row of the binarized image.
 */
public abstract class RowDecoder {

    public abstract DecodeResult decodeRow(int rowNumber, BitVector row, Map hints) throws ClientException, CheckDigitException;

    /**
     * Fills counters with the lengths of the consecutive runs starting at start, switching colour
     * at each run. The row may end only while the last run is being counted.
     */
    public static void recordPattern(int start, BitVector row, int[] counters) throws ClientException {
        int numCounters = counters.length;
        Arrays.fill(counters, 0, numCounters, 0);
        int end = row.size;
        if (start >= end) {
            throw ClientException.INSTANCE;
        }
        boolean isWhite = !row.get(start);
        int counterPosition = 0;
        int i = start;
        while (i < end) {
            if (row.get(i) != isWhite) {
                counters[counterPosition]++;
            } else {
                if (++counterPosition == numCounters) {
                    break;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
            i++;
        }
        if (!(counterPosition == numCounters || (counterPosition == numCounters - 1 && i == end))) {
            throw ClientException.INSTANCE;
        }
    }
}
