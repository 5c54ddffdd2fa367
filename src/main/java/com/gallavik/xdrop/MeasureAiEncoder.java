/*
 * Turns a bit vector of exactly 60 bits into a string: the length is checked first, then
 * appendField (with 5) and appendNumber (with 45 and 15) fill a buffer. The mode field picks which
 * bracketed label appendAi writes and how adjustValue shifts the number.
 */
package com.gallavik.xdrop;

public final class MeasureAiEncoder extends ElementEncoder {
    public final int mode;

    public MeasureAiEncoder(BitVector bitArray, int mode) {
        super(bitArray);
        this.mode = mode;
    }

    @Override
    public final String encode() throws ClientException {
        // Any size other than 60 is rejected before the buffer is created.
        if (((BitVector) this.bits).size != 60) {
            throw ClientException.INVALID_LENGTH;
        }
        StringBuilder buff = new StringBuilder();
        appendField(buff, 5);
        appendNumber(buff, 45, 15);
        return buff.toString();
    }

    @Override
    public final void appendAi(StringBuilder buff, int remaining) {
        switch (mode) {
            case 0:
                buff.append("(3103)");
                return;
            default:
                // Both overrides split on the same 10000 threshold, so label and value stay
                // paired: with mode 1, 12345 gives (3203) and 2345, while 9999 gives (3202) and
                // 9999.
                if (remaining < 10000) {
                    buff.append("(3202)");
                    return;
                } else {
                    buff.append("(3203)");
                    return;
                }
        }
    }

    @Override
    public final int adjustValue(int remaining) {
        switch (mode) {
            case 0:
                return remaining;
            default:
                if (remaining < 10000) {
                    return remaining;
                }
                return remaining - 10000;
        }
    }
}
