package com.gallavik.xdrop;

/**
 * Keys of a decode hint map. {@link DecodeHint} names the same constants.
 */
public enum HintType {
    /** A List of BarcodeFormat values the reader should look for. */
    POSSIBLE_FORMATS,
    /** Any value: spend more time to find a code. */
    TRY_HARDER,
    /** The character set name used for byte segments without an ECI, e.g. "utf-8". */
    CHARACTER_SET,
    /** Any value: the image holds only a barcode, without a border. */
    PURE_BARCODE,
    /** Any value: Codabar results keep their start and stop characters. */
    RETURN_CODABAR_START_END
}
