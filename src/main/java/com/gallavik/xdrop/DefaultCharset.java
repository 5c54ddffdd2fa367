/*
 * Reads the JVM default charset name once at class load and flags Shift_JIS or EUC-JP, ignoring
 * case.
 */
package com.gallavik.xdrop;

import java.nio.charset.Charset;

public abstract class DefaultCharset {
    public static final String defaultCharsetName = Charset.defaultCharset().name();
    public static final boolean isJapaneseCharset = "Shift_JIS".equalsIgnoreCase(defaultCharsetName) || "EUC-JP".equalsIgnoreCase(defaultCharsetName);
}
