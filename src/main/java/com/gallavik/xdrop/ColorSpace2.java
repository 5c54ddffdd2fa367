/*
 * Enum of two color-space choices, with ordinal 0 for SRGB and 1 for DISPLAY_P3.
 */
package com.gallavik.xdrop;

public enum ColorSpace2 {
    SRGB,
    DISPLAY_P3;
    ColorSpace2() {
    }
}
