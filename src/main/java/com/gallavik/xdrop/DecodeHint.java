package com.gallavik.xdrop;

/**
 * The row readers' name for {@link HintType}: every constant here is the enum's own value.
 */
public final class DecodeHint {
    public static final HintType POSSIBLE_FORMATS = HintType.POSSIBLE_FORMATS;
    public static final HintType TRY_HARDER = HintType.TRY_HARDER;
    public static final HintType CHARACTER_SET = HintType.CHARACTER_SET;
    public static final HintType PURE_BARCODE = HintType.PURE_BARCODE;
    public static final HintType RETURN_CODABAR_START_END = HintType.RETURN_CODABAR_START_END;

    private DecodeHint() {
    }
}
