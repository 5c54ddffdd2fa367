package com.gallavik.xdrop;

/**
 * The 15-bit QR format information: two bits of error correction level and three of data mask,
 * protected by a BCH(15,5) code and XOR-ed with 0x5412.
 */
public final class FormatInfo {
    /** XOR mask applied to every format information word. */
    public static final int FORMAT_MASK = 0x5412;
    /** BCH generator x^10 + x^8 + x^5 + x^4 + x^2 + x + 1. */
    public static final int GENERATOR = 0x537;
    /** Masked 15-bit word for each of the 32 five-bit data values. */
    public static final int[] MASKED_WORDS = new int[32];

    static {
        for (int data = 0; data < 32; data++) {
            MASKED_WORDS[data] = encode(data) ^ FORMAT_MASK;
        }
    }

    public final ErrorCorrectionLevel errorCorrectionLevel;
    public final int maskIndex;

    public FormatInfo(int data) {
        this.errorCorrectionLevel = ErrorCorrectionLevel.FOR_BITS[(data >> 3) & 3];
        this.maskIndex = data & 7;
    }

    /** Unmasked 15-bit word: the five data bits followed by their ten BCH check bits. */
    public static int encode(int data) {
        return (data << 10) | bchRemainder(data << 10, GENERATOR);
    }

    /** Remainder of value divided by the generator polynomial, both as bit polynomials. */
    public static int bchRemainder(int value, int generator) {
        int generatorMsb = 31 - Integer.numberOfLeadingZeros(generator);
        while (value != 0 && 31 - Integer.numberOfLeadingZeros(value) >= generatorMsb) {
            value ^= generator << (31 - Integer.numberOfLeadingZeros(value) - generatorMsb);
        }
        return value;
    }

    /**
     * Finds the format word closest to either read copy. Accepts at most three differing bits;
     * returns null when both copies are farther from every valid word.
     */
    public static FormatInfo decode(int maskedBits1, int maskedBits2) {
        int bestDifference = Integer.MAX_VALUE;
        int bestData = 0;
        for (int data = 0; data < 32; data++) {
            int target = MASKED_WORDS[data];
            if (target == maskedBits1 || target == maskedBits2) {
                return new FormatInfo(data);
            }
            int difference = Integer.bitCount(maskedBits1 ^ target);
            if (difference < bestDifference) {
                bestData = data;
                bestDifference = difference;
            }
            if (maskedBits1 != maskedBits2) {
                difference = Integer.bitCount(maskedBits2 ^ target);
                if (difference < bestDifference) {
                    bestData = data;
                    bestDifference = difference;
                }
            }
        }
        if (bestDifference <= 3) {
            return new FormatInfo(bestData);
        }
        return null;
    }
}
