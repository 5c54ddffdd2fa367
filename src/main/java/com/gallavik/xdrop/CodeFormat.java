/*
 * Gives the row readers short names for barcode formats: each field holds the very BarcodeFormat
 * instance, so a value read here equals the enum's own constant, by == as well.
 */
package com.gallavik.xdrop;

/**
 * The row readers' name for {@link BarcodeFormat}: every constant here is the enum's own value.
 */
public final class CodeFormat {
    /**
     * Enum constants exist before these fields are set, so no field is ever null; a format added
     * to the enum gets no name here until a line is added.
     */
    public static final BarcodeFormat AZTEC = BarcodeFormat.AZTEC;
    public static final BarcodeFormat CODABAR = BarcodeFormat.CODABAR;
    public static final BarcodeFormat CODE_39 = BarcodeFormat.CODE_39;
    public static final BarcodeFormat CODE_93 = BarcodeFormat.CODE_93;
    public static final BarcodeFormat CODE_128 = BarcodeFormat.CODE_128;
    public static final BarcodeFormat DATA_MATRIX = BarcodeFormat.DATA_MATRIX;
    public static final BarcodeFormat EAN_8 = BarcodeFormat.EAN_8;
    public static final BarcodeFormat EAN_13 = BarcodeFormat.EAN_13;
    public static final BarcodeFormat ITF = BarcodeFormat.ITF;
    public static final BarcodeFormat MAXICODE = BarcodeFormat.MAXICODE;
    public static final BarcodeFormat PDF_417 = BarcodeFormat.PDF_417;
    public static final BarcodeFormat QR_CODE = BarcodeFormat.QR_CODE;
    public static final BarcodeFormat RSS_14 = BarcodeFormat.RSS_14;
    public static final BarcodeFormat RSS_EXPANDED = BarcodeFormat.RSS_EXPANDED;
    public static final BarcodeFormat UPC_A = BarcodeFormat.UPC_A;
    public static final BarcodeFormat UPC_E = BarcodeFormat.UPC_E;
    public static final BarcodeFormat UPC_EAN_EXTENSION = BarcodeFormat.UPC_EAN_EXTENSION;

    /**
     * No instances; only the fields are used.
     */
    private CodeFormat() {
    }
}
