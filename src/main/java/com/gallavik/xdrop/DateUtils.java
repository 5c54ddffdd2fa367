package com.gallavik.xdrop;

/**
 * Shared static helpers. The members below are the Data Matrix decoder's character tables and
 * codeword arithmetic (used by ErrorReporter's Data Matrix decode).
 */
public final class DateUtils {

    /** C40 basic set: three shift values, space, digits, upper-case letters. */
    public static final char[] c40BasicChars = {
            '*', '*', '*', ' ', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    /** C40 shift 2 set: punctuation. */
    public static final char[] c40Shift2Chars = {
            '!', '"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', ',', '-', '.',
            '/', ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '_'};

    /** Text basic set: as C40 but with lower-case letters. */
    public static final char[] textBasicChars = {
            '*', '*', '*', ' ', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

    /** Text shift 2 set: the same punctuation as C40. */
    public static final char[] textShift2Chars = c40Shift2Chars;

    /** Text shift 3 set: grave accent, upper-case letters, braces, bar, tilde, DEL. */
    public static final char[] textShift3Chars = {
            '`', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '{', '|', '}', '~', (char) 127};

    private DateUtils() {
    }

    /** Splits a C40/Text codeword pair into its three values: (first * 256 + second - 1) in base 40. */
    public static void parseTwoBytes(int firstByte, int secondByte, int[] result) {
        int fullBitValue = (firstByte << 8) + secondByte - 1;
        int temp = fullBitValue / 1600;
        result[0] = temp;
        fullBitValue -= temp * 1600;
        temp = fullBitValue / 40;
        result[1] = temp;
        result[2] = fullBitValue - temp * 40;
    }

    /** Removes the 255-state randomization of a Base 256 codeword at the given 1-based position. */
    public static int unrandomize255(int randomizedBase256Codeword, int base256CodewordPosition) {
        int pseudoRandomNumber = ((149 * base256CodewordPosition) % 255) + 1;
        int tempVariable = randomizedBase256Codeword - pseudoRandomNumber;
        return tempVariable >= 0 ? tempVariable : tempVariable + 256;
    }
}
