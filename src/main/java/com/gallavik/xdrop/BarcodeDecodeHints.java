/*
 * Builds decoding-hint maps in a static initializer that runs once, when the class is first used.
 * Each map pairs a list of permitted barcode formats with a try-harder flag and a utf-8 character
 * set. Seven maps are built in turn into the same local variables: all formats, 1D, 2D, QR only,
 * CODE_128 only, EAN_13 only and a default list. HINTS_CONTAINER is assigned once, to the map from
 * the final block.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

public abstract class BarcodeDecodeHints {

    /**
     * Final fixes only the reference. The EnumMap and its ArrayList of formats stay mutable, so
     * any change made through this field is seen by every reader.
     */
    public static final EnumMap<HintType, Object> HINTS_CONTAINER;

    static {
        EnumMap<HintType, Object> hints;
        List<BarcodeFormat> formats;

        // HINTS (all formats)
        hints = new EnumMap<>(HintType.class);
        formats = new ArrayList<>();
        formats.add(BarcodeFormat.AZTEC);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.MAXICODE);
        formats.add(BarcodeFormat.PDF_417);
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.RSS_EXPANDED);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        // put stores the list object itself, so later edits to that ArrayList show up in the map.
        hints.put(HintType.POSSIBLE_FORMATS, formats);
        // Every map sets TRY_HARDER to Boolean.TRUE and CHARACTER_SET to the lower-case name
        // utf-8.
        hints.put(HintType.TRY_HARDER, Boolean.TRUE);
        hints.put(HintType.CHARACTER_SET, "utf-8");

        // HINTS (1D)
        hints = new EnumMap<>(HintType.class);
        formats = new ArrayList<>();
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.PDF_417);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.RSS_EXPANDED);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        hints.put(HintType.POSSIBLE_FORMATS, formats);
        hints.put(HintType.TRY_HARDER, Boolean.TRUE);
        hints.put(HintType.CHARACTER_SET, "utf-8");

        // HINTS (2D)
        hints = new EnumMap<>(HintType.class);
        formats = new ArrayList<>();
        formats.add(BarcodeFormat.AZTEC);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.MAXICODE);
        formats.add(BarcodeFormat.QR_CODE);
        hints.put(HintType.POSSIBLE_FORMATS, formats);
        hints.put(HintType.TRY_HARDER, Boolean.TRUE);
        hints.put(HintType.CHARACTER_SET, "utf-8");

        // HINTS (QR)
        hints = new EnumMap<>(HintType.class);
        // Collections.singletonList returns an immutable one-element list, so unlike the ArrayList
        // values these format lists cannot be changed later.
        hints.put(HintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(HintType.TRY_HARDER, Boolean.TRUE);
        hints.put(HintType.CHARACTER_SET, "utf-8");

        // HINTS (CODE_128)
        hints = new EnumMap<>(HintType.class);
        hints.put(HintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.CODE_128));
        hints.put(HintType.TRY_HARDER, Boolean.TRUE);
        hints.put(HintType.CHARACTER_SET, "utf-8");

        // HINTS (EAN_13)
        hints = new EnumMap<>(HintType.class);
        hints.put(HintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.EAN_13));
        hints.put(HintType.TRY_HARDER, Boolean.TRUE);
        hints.put(HintType.CHARACTER_SET, "utf-8");

        // HINTS (Default List)
        hints = new EnumMap<>(HintType.class);
        formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.CODE_128);
        hints.put(HintType.POSSIBLE_FORMATS, formats);
        hints.put(HintType.TRY_HARDER, Boolean.TRUE);
        hints.put(HintType.CHARACTER_SET, "utf-8");
        HINTS_CONTAINER = hints;
    }
}
