/*
 * Builds the element string for a bit vector in one of three fixed layouts, chosen by variant.
 * Each layout writes a parenthesised prefix and fixed numeric fields into a StringBuilder. It then
 * hands the remaining bits to a ButtonListeners decoder, starting at a layout-specific bit
 * position.
 */
package com.gallavik.xdrop;

public final class Gs1ElementParser extends ElementDecoder {
    public final int variant;

    public Gs1ElementParser(BitVector bitVector, int value) {
        super(bitVector);
        this.variant = value;
    }

    @Override
    public final String buildElementString() throws ClientException, DecodeFormatException {
        switch (this.variant) {
            case 0:
                // Information shorter than 48 bits is rejected with the shared ClientException
                // instance.
                if (((BitVector) this.information).size < 48) {
                    throw ClientException.INSTANCE;
                }
                StringBuilder sb = new StringBuilder();
                encodeGtin(sb, 8);
                ButtonListeners buttonListeners = (ButtonListeners) this.generalDecoder;
                // Two bits at position 48 give a value from 0 to 3 that is appended after 392. The
                // variable field decoded next starts right after them, at bit 50.
                int q = ButtonListeners.extractNumeric(48, 2, (BitVector) buttonListeners.bits);
                sb.append("(392");
                sb.append(q);
                sb.append(')');
                sb.append(buttonListeners.decodeField(50, null).text);
                return sb.toString();
            case 1:
                if (((BitVector) this.information).size < 48) {
                    throw ClientException.INSTANCE;
                }
                StringBuilder sb2 = new StringBuilder();
                encodeGtin(sb2, 8);
                ButtonListeners buttonListeners2 = (ButtonListeners) this.generalDecoder;
                int q2 = ButtonListeners.extractNumeric(48, 2, (BitVector) buttonListeners2.bits);
                sb2.append("(393");
                sb2.append(q2);
                sb2.append(')');
                // Ten bits at 50 are printed as at least three digits. For 7, both checks are true
                // and two zeros are added, giving 007. For 45, only the first is true, giving 045.
                int q3 = ButtonListeners.extractNumeric(50, 10, (BitVector) buttonListeners2.bits);
                if (q3 / 100 == 0) {
                    sb2.append('0');
                }
                if (q3 / 10 == 0) {
                    sb2.append('0');
                }
                sb2.append(q3);
                sb2.append(buttonListeners2.decodeField(60, null).text);
                return sb2.toString();
            default:
                StringBuilder sb3 = new StringBuilder();
                sb3.append("(01)");
                // Records where the GTIN digits begin, right after "(01)", so
                // encodeGtinWithoutPrefix receives that position along with bit 8.
                int length = sb3.length();
                ButtonListeners buttonListeners3 = (ButtonListeners) this.generalDecoder;
                // A 4-bit number read at bit 4 is appended before the GTIN digits.
                sb3.append(ButtonListeners.extractNumeric(4, 4, (BitVector) buttonListeners3.bits));
                encodeGtinWithoutPrefix(sb3, 8, length);
                // Bits from 48 on are decoded by decodeAllCodes, which also returns the finished
                // string.
                return buttonListeners3.decodeAllCodes(sb3, 48);
        }
    }
}
