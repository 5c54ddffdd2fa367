package com.gallavik.xdrop;

import android.os.Build;

import java.text.Normalizer;

/**
 * Sort form of a display name: trimmed, Han characters spelled in Latin letters (where the
 * platform has the transliterator, API 29+), accents dropped, so "  Éclair" sorts as "Eclair"
 * and a Chinese name sorts among the letters by its spelling.
 */
public final class SortNameUtil {

    private static Object transliterator;
    private static boolean transliteratorTried;

    private SortNameUtil() {
    }

    public static String toSortName(String name) {
        if (name == null) {
            return "";
        }
        String s = name.trim();
        if (s.isEmpty()) {
            return s;
        }
        android.icu.text.Transliterator t = latin();
        if (t != null) {
            try {
                s = t.transliterate(s);
            } catch (Throwable ignored) {
            }
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }

    private static synchronized android.icu.text.Transliterator latin() {
        if (!transliteratorTried) {
            transliteratorTried = true;
            if (Build.VERSION.SDK_INT >= 29) {
                try {
                    transliterator = android.icu.text.Transliterator.getInstance("Han-Latin");
                } catch (Throwable ignored) {
                    transliterator = null;
                }
            }
        }
        return (android.icu.text.Transliterator) transliterator;
    }
}
